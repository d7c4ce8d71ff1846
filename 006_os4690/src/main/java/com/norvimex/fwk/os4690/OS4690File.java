package com.norvimex.fwk.os4690;

public abstract class OS4690File
{
    FileDescription fileDescription;

    String id;

    int recLen;
    int keyLen;

    boolean is4690File;

    public OS4690File(FileDescription fileDescription)
    {
        this.fileDescription = fileDescription;

        this.is4690File = ExtendedFile.useOS4690Libs(fileDescription.name);

        this.id = "[" + fileDescription.id;

        if (fileDescription.suffix.length() > 0)
            this.id += ":" + fileDescription.suffix;

        if (!is4690File)
            this.id += ";std";

        this.id += "(" + fileDescription.name + fileDescription.suffix + ")]: ";

    }

    /**
     * Opens (or reopens) the file.
     * @return FileManager.RC_OK or a negative FileManager return code
     */
    public abstract int open();

    /**
     * Closes the file.
     * @return FileManager.RC_OK or a negative FileManager return code
     */
    public abstract int close();
}
