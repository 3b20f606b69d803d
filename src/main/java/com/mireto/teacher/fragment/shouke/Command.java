/*
 * Holds one classroom command. Gson writes its fields under their own names, so the field names
 * are the JSON keys of the pushed message.
 */
package com.mireto.teacher.fragment.shouke;

import java.util.List;

/** A command on the classroom channel; type is the command's name (e.g. "callName"). */
public class Command {
    private String platform;
    private String role;
    private long time;
    private String module;
    private String type;
    private String classRoomId;
    private String classId;
    private String bookId;
    private String tagId;
    private Remarks remarks;
    private List<String> stuIds;

    /**
     * The short form leaves the classroom, class, textbook, tag, remarks and stuIds fields null.
     */
    public Command(String platform, String role, long time, String module, String type) {
        this.platform = platform;
        this.role = role;
        this.time = time;
        this.module = module;
        this.type = type;
    }

    /**
     * SkCountyParent uses this form with the current time in milliseconds and sets remarks
     * afterwards.
     */
    public Command(String platform, String role, long time, String module, String type, String classRoomId,
                   String classId, String bookId, String tagId) {
        this(platform, role, time, module, type);
        this.classRoomId = classRoomId;
        this.classId = classId;
        this.bookId = bookId;
        this.tagId = tagId;
    }

    public String getType() { return type; }
    public List<String> getStuIds() { return stuIds; }
    public void setRemarks(Remarks remarks) { this.remarks = remarks; }
}
