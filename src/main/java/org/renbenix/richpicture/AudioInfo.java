package org.renbenix.richpicture;

/**
 * Audio attached to a picture, as RichPictureInterface's native methods read and write it. No
 * caller reads its fields, so it has none.
 */
public class AudioInfo {
}
