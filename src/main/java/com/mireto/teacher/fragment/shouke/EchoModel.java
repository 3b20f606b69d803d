package com.mireto.teacher.fragment.shouke;

/** The message pushed on the classroom channel: the classroom, an optional receiver, the command. */
public class EchoModel {
    private String classRoomId;
    private String receiver;
    private Command command;

    public EchoModel(String classRoomId, String receiver, Command command) {
        this.classRoomId = classRoomId;
        this.receiver = receiver;
        this.command = command;
    }

    public EchoModel(String classRoomId, Command command) {
        this.classRoomId = classRoomId;
        this.command = command;
    }
}
