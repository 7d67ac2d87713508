package com.alvovan.lib.repository.model.mutable;

import java.util.ArrayList;
import java.util.List;

/**
 * One thing to do on a page: questions (shapes to find), a reading (the page read aloud), a puzzle
 * (shapes as pieces) or a soundboard (shapes that play sounds). Its sound, a file beside the page's
 * picture, is the reading or the instructions.
 */
public class MutableActivityType {

    public enum Type {
        QUESTION, READING, PUZZLE, SOUNDBOARD
    }

    private final Type type;
    private String sound;
    private final List<MutableQuestion> questions = new ArrayList<MutableQuestion>();

    public MutableActivityType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public List<MutableQuestion> getQuestions() {
        return questions;
    }

    /**
     * A reading needs its sound; the others need at least one shape.
     */
    public boolean hasContent() {
        return type == Type.READING ? sound != null : !questions.isEmpty();
    }

    public void clear() {
        sound = null;
        questions.clear();
    }
}
