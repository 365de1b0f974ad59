import javax.microedition.lcdui.Image;

/**
 * A loaded image sheet. images and frames are two names for the same array; [0] is the image.
 */
public class Sprite {
    public Image[] images;
    public Image[] frames;

    public Sprite(Image image) {
        // Both fields point at one array, so storing into either shows through the other.
        images = frames = new Image[] { image };
    }
}
