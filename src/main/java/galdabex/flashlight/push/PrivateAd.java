/*
 * Holds one in-house ad as six strings, each with a plain getter and setter that neither checks
 * nor converts, so any field stays null until its setter runs.
 */
package galdabex.flashlight.push;

/**
 * In-house ad from the registration server's answer; colours are strings for Color.parseColor.
 */
public class PrivateAd {

    private String bgColor;
    private String txtColor;
    private String title;
    private String message;
    private String image;
    /**
     * In PushTest a click on the ad opens this link with ACTION_VIEW and stores a
     * PRIVATE_AD_CLICKED_ flag keyed by it.
     */
    private String link;

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
