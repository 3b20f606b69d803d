package com.mireto.parent.entity;

import com.mireto.teacher.fragment.shouke.Command;

/** Posted with a command received on the classroom channel. */
public class CommentEvent {
    private Command command;

    public CommentEvent(Command command) { this.command = command; }

    public Command getCommand() { return command; }
}
