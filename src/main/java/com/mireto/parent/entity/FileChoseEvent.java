package com.mireto.parent.entity;

import java.util.List;

/** Posted with the files picked to attach. */
public class FileChoseEvent {
    private List<SDFile> fileList;

    public FileChoseEvent(List<SDFile> fileList) { this.fileList = fileList; }

    public List<SDFile> getFileList() { return fileList; }
}
