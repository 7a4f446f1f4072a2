package com.qualetro.cooldp.model;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.qualetro.cooldp.util.CommonUtils;
import com.qualetro.cooldp.util.DateUtils;

public class PicInfo implements Serializable {
    private String picId = null;
    private File file = null;
    private Date date = null;
    private String title = null;
    private String author = null;
    private String sourceText = null;
    private boolean sourceTodo = false;
    /**
     * By default original is true and the extension is ".jpg", until a setter accepts another
     * value.
     */
    private boolean original = true;
    private String extension = ".jpg";

    /**
     * Reads the date from the folder name as yyyyMMdd. The extension comes from
     * CommonUtils.getFileExt() on the picId and is kept only if it starts with ".".
     */
    public static PicInfo create(String picId, String dateFolderName,
                                 String title, String author, String sourceText,
                                 boolean sourceTodo, boolean original) {
        PicInfo picInfo = new PicInfo();
        picInfo.setPicId(picId);
        picInfo.setDate(DateUtils.parseDate(dateFolderName, "yyyyMMdd"));
        picInfo.setTitle(title);
        picInfo.setAuthor(author);
        picInfo.setSourceText(sourceText);
        picInfo.setSourceTodo(sourceTodo);
        picInfo.setOriginal(original);

        picInfo.setExtension(CommonUtils.getFileExt(picId, true));

        return picInfo;
    }

    public static PicInfo fromFile(File file) {
        PicInfo picInfo = new PicInfo();
        // A null file gives a PicInfo with only the defaults.
        if (file == null) {
            return picInfo;
        }

        picInfo.setFile(file);

        String fileName = file.getName();
        Pattern pattern = Pattern.compile("cooldp_([0-9]{6})_(.*?)_@(.*?)(\\..+)");
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            picInfo.setDateText(matcher.group(1));
            picInfo.setTitle(matcher.group(2));
            picInfo.setAuthor(matcher.group(3));
            picInfo.setExtension(matcher.group(4));
        }
        return picInfo;
    }

    public String getPicId() {
        return picId;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setSourceTodo(boolean sourceTodo) {
        this.sourceTodo = sourceTodo;
    }

    public File getFile() {
        return file;
    }

    /**
     * Returns null without a parent folder or date text. Title and author pass through
     * CommonUtils.toSafeFileName(), and Locale.US keeps the format independent of the device
     * language.
     */
    public File buildFileName(File parentFolder) {
        if (parentFolder == null) {
            return null;
        }

        String dateText = getDateText();
        if (dateText == null) {
            return null;
        }

        String picTitle = title == null ? "" : title;
        picTitle = CommonUtils.toSafeFileName(picTitle);

        String picAuthor = author == null ? "" : author;
        picAuthor = CommonUtils.toSafeFileName(picAuthor);

        return new File(parentFolder, String.format(Locale.US, "cooldp_%1$s_%2$s_@%3$s%4$s",
                dateText, picTitle, picAuthor, getExtension()));
    }

    public void setDateText(String dateText) {
        // Parses two-digit-year text into the date. getDateText() formats with the same yyMMdd
        // pattern, which the file name and the source request also use.
        this.date = DateUtils.parseDate(dateText, "yyMMdd");
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    public String getFilePath() {
        return file != null ? file.getPath() : null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDateText() {
        return DateUtils.formatDate(date, "yyMMdd");
    }

    public void setSourceText(String sourceText) {
        // The literal string "null" is ignored and the previous value kept, while a real null
        // still clears the field.
        if (!"null".equals(sourceText)) {
            this.sourceText = sourceText;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setExtension(String extension) {
        // Only values starting with "." are accepted. Anything else, null included, keeps the
        // current extension.
        if (extension != null && extension.startsWith(".")) {
            this.extension = extension;
        }
    }

    public String getAuthor() {
        return author;
    }

    public String getSourceText() {
        return sourceText;
    }

    public boolean isSourceTodo() {
        return sourceTodo;
    }

    public boolean isOriginal() {
        return original;
    }

    public String getExtension() {
        return extension;
    }
}
