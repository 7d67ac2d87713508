package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.Point;

import java.util.List;

/**
 * A shape traced on a page (its points, relative to the page's size) and the name of the sound
 * recorded for it, a file beside the page's picture.
 */
public class MutableQuestion {
    private final List<Point> points;
    private String sound;

    public MutableQuestion(List<Point> points) {
        this.points = points;
    }

    public List<Point> getPoints() {
        return points;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
