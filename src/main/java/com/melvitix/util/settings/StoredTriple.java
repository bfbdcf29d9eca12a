package com.melvitix.util.settings;

/**
 * A gesture user as stored per user sequence: the user name with sequence, the stored gesture
 * password, and the user sequence.
 */
public class StoredTriple
{
    private String userNameAndSeq;
    private String passwd;
    private String userSeq;

    public void setData(String data)
    {
        userNameAndSeq = data;
    }

    public void setExtra(String extra)
    {
        passwd = extra;
    }

    public void setTag(String tag)
    {
        userSeq = tag;
    }

    public String getUserNameAndSeq()
    {
        return userNameAndSeq;
    }

    public String getUserSeq()
    {
        return userSeq;
    }
}
