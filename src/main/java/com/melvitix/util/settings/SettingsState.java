package com.melvitix.util.settings;

/**
 * The user's own background image setting: the image text and whether one is set ("true"/"false").
 */
public class SettingsState
{
    private String hasBackgroundImage;
    private String backgroundImage;

    public void setFlag(String flag)
    {
        hasBackgroundImage = flag;
    }

    public void setText(String text)
    {
        backgroundImage = text;
    }

    public String getHasBackgroundImage()
    {
        return hasBackgroundImage;
    }

    public String getBackgroundImage()
    {
        return backgroundImage;
    }
}
