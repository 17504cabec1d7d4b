/*
 * Describes a face entry by kind, id and name, with shared sentinel instances and static helpers
 * that test validity and strip brackets from a description.
 */
package com.zenvetix.tonglou.data;

public class Face {

    /**
     * isFaceValid compares against this by reference, so only this exact instance is the invalid
     * marker.
     */
    public static final Face FACE_INVALID = new Face(FaceType.CUSTOM, null, null);
    public static final Face FACE_DELETE = new Face(FaceType.CUSTOM, "delete", "DELETE");

    public enum FaceType {
        CUSTOM, Default, Emoji
    }

    private final FaceType faceType;
    private final String id;
    private final String name;

    public Face(FaceType type, String id, String name) {
        faceType = type;
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public FaceType getFaceType() {
        return faceType;
    }

    @Override
    public String toString() {
        String content = super.toString();
        // A Default face prints as "[name]", an Emoji face as the bare name, and a CUSTOM face as
        // "custom"; e.g. a Default face named smile prints "[smile]".
        switch (faceType) {
            case Default:
                content = "[" + name + "]";
                break;
            case Emoji:
                content = name;
                break;
            case CUSTOM:
                content = "custom";
                break;
        }
        return content;
    }

    public static boolean isFaceValid(Face face) {
        // The face must be non-null. Non-custom faces need an id, while custom ones pass even with
        // a null id.
        return (face != FACE_INVALID) && (face.getFaceType() == FaceType.CUSTOM || face.getId() != null);
    }

    public static String getFaceNameByDescription(String faceDescription) {
        // Removes every bracket, so "[smile]" gives "smile", undoing the Default toString form.
        return faceDescription == null ? null : faceDescription.replace("[", "").replace("]", "");
    }
}
