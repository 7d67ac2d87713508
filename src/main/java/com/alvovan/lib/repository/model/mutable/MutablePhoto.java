package com.alvovan.lib.repository.model.mutable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a game being made: its picture and the things to do on it. The sounds recorded for
 * the page are files in the picture's folder; the page keeps file names only.
 */
public class MutablePhoto {
    private final String image;
    private final List<MutableActivityType> activityTypes = new ArrayList<MutableActivityType>();
    private transient final File dir;
    private transient Bitmap thumbnail;

    public MutablePhoto(File imageFile) {
        dir = imageFile.getParentFile();
        image = imageFile.getName();
    }

    public File getDir() {
        return dir;
    }

    public File getImageFile() {
        return new File(dir, image);
    }

    public Bitmap getThumbnail() {
        if (thumbnail == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            thumbnail = BitmapFactory.decodeFile(getImageFile().getPath(), options);
        }
        return thumbnail;
    }

    /**
     * The page's activity of that type, added when the page has none yet.
     */
    public MutableActivityType activityTypeFor(MutableActivityType.Type type) {
        for (MutableActivityType activityType : activityTypes) {
            if (activityType.getType() == type) {
                return activityType;
            }
        }
        MutableActivityType activityType = new MutableActivityType(type);
        activityTypes.add(activityType);
        return activityType;
    }

    /**
     * A page can be played when one of its activities has content.
     */
    public boolean isReady() {
        for (MutableActivityType activityType : activityTypes) {
            if (activityType.hasContent()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new file in the picture's folder, named after the picture, for a sound of this page.
     */
    public File newSoundFile() {
        return new File(dir, image.replaceFirst("\\.[^.]*$", "") + "_" + System.currentTimeMillis() + ".3gp");
    }

    /**
     * Names of the page's files: the picture and every sound recorded.
     */
    public List<String> getFileNames() {
        List<String> names = new ArrayList<String>();
        names.add(image);
        for (MutableActivityType activityType : activityTypes) {
            if (activityType.getSound() != null) {
                names.add(activityType.getSound());
            }
            for (MutableQuestion question : activityType.getQuestions()) {
                if (question.getSound() != null) {
                    names.add(question.getSound());
                }
            }
        }
        return names;
    }
}
