/*
 * Loads a checkbox template image, replaces its opaque white, green and blue marker pixels with
 * theme colours, and wraps the recoloured image in a TextStyle sprite. One shared instance is
 * created on first getInstance call, and staticSuperCleaningRoutine drops it so the next call
 * rebuilds it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/*
 * Checkbox images
 */

public final class CheckboxImages {
    
    private static CheckboxImages instance;
    
    public TextStyle checkboxSprite;

    static {
        MultiME.classLoaded("jx");
    }
    
    public static CheckboxImages getInstance() {
        if (instance == null) {
            instance = new CheckboxImages();
        }
        return instance;
    }
    
    public CheckboxImages () {
        Image image = null;
        Image rgbImage = null;
        int[] rawImage;
        
        try {
            image = MultiME.createImage("/images/checkbox.png", "jx");
            // One ARGB int per pixel, stored row by row with a scan length equal to the width.
            rawImage = new int[image.getWidth() * image.getHeight()];
            image.getRGB(rawImage, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
            // recolour the template pixels with the theme colours
            for (int i=0; i < rawImage.length; i++) {
                // Only fully opaque marker values match, so a partly transparent pixel keeps its
                // colour; OR-ing 0xff000000 makes each theme colour opaque.
                if (rawImage[i] == 0xffffffff) {
                    rawImage[i] = 0xff000000 | ColorConstants.checkWhite;
                }
                if (rawImage[i] == 0xff00ff00) {
                    rawImage[i] = 0xff000000 | ColorConstants.checkGreen;
                }
                if (rawImage[i] == 0xff0000ff) {
                    rawImage[i] = 0xff000000 | ColorConstants.checkBlue;
                }
            }
            // Passing true keeps the alpha channel, so transparent template pixels stay
            // transparent.
            rgbImage = Image.createRGBImage(rawImage, image.getWidth(), image.getHeight(), true);
            
            checkboxSprite = new TextStyle(rgbImage, 1, 3);
        } 
        catch (IOException e) {
            // If loading fails, checkboxSprite stays null.
            e.printStackTrace();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("jx");
    }

    public static void staticSuperCleaningRoutine() {
        instance = null;
    }
}
