import javax.microedition.lcdui.Graphics;

/**
 * Drawable element whose position is relative to its parent chain and, while the camera is active,
 * to the camera.
 */
final class Sprite {

    int posX, posY;
    int[] attributes;
    String[] labels;
    int extraFlags;
    static final int[] labelIds = {
        0x0072,
        0x00B0,
        0x00B1,
        0x00B4,
        0x00B7,
        0x00AF,
        0x00B6,
        0x00B3,
        0x00B2,
        0x00B8
    };

    int anchorFlags; // Passed to draw commands
    AnimSet animData;
    int animIndex;
    int frameIndex; // can be image index
    int frameTick;
    int[] bounds;

    Sprite parent;

    Sprite() { }

    Sprite(AnimSet animData, int x, int y, Sprite parent) {
        this.posX = x << 0;
        this.posY = y << 0;
        this.animData = animData;
        this.bounds = new int[4];
        this.parent = parent;
    }

    /**
     * Reads shorts at +3 and +5 for position and at +7 onward for attributes. attributes[1] picks
     * the layout: 4 reads +11 and +13, 5 reads +11 into attributes[11], and other types read up to
     * ten more.
     */
    final void load(byte[] data, int offset) {
        posX = GameUtils.readShort(data, (offset + 3));
        posY = GameUtils.readShort(data, (offset + 5));

        int attsize = 12;
        attributes = new int[attsize];

        attributes[0] = GameUtils.readShort(data, (offset + 7));
        attributes[1] = GameUtils.readShort(data, (offset + 9));

        if (attributes[1] == 4) {
            attributes[2] = GameUtils.readShort(data, (offset + 11));
            attributes[11] = GameUtils.readShort(data, (offset + 13));
            labels = new String[1];
            labels[0] = GameUtils.getString(4, 29);
        } else if (attributes[1] == 5) {
            attributes[11] = GameUtils.readShort(data, (offset + 11));
        } else {
            for (int i = 2; i < attsize; ++i) {
                // Attribute i sits at offset + 7 + 2i and needs two bytes; past the end of data it
                // stays 0.
                if (data.length >= (offset + 7 + 2 * i) + 2) {
                    attributes[i] = GameUtils.readShort(data, (offset + 7 + 2 * i));
                }
            }

            if (attributes[1] == 3) {
                labels = new String[2];
                labels[0] = GameUtils.getString(3, 79);
                labels[1] = GameUtils.getString(4, 11) + GameUtils.separator + attributes[2];
                // Type 3 returns here and skips the attributes[10] split at the end of the method.
                return;
            }

            // Fixed scratch of 32 slots, trimmed to labelCount below.
            String[] labelStrings = new String[32];
            int labelCount = 0;

            labelStrings[labelCount++] = GameUtils.getString(3, 77 + attributes[3]);
            switch (attributes[1]) {
                case 0:
                    labelStrings[labelCount++] = GameUtils.getString(4, 20)
                        + GameUtils.separator + attributes[4];
                    labelStrings[labelCount++] = GameUtils.getString(3, 150 + attributes[2]);
                    break;
                case 1:
                    if (attributes[3] == 3 || attributes[3] == 4) {
                        labelStrings[labelCount++] = GameUtils.getString(4, 11)
                            + GameUtils.separator + attributes[4];
                    } else {
                        labelStrings[labelCount++] = GameUtils.getString(4, 18)
                            + GameUtils.separator + attributes[4]
                            + " - $" + attributes[5];
                    }
                    break;
            }

            if (attributes[3] > 0) {
                if (attributes[8] != 0) {
                    labelStrings[labelCount++] = GameUtils.getString(4, 10)
                        + GameUtils.bonusPrefix + attributes[8];
                }
                labelStrings[labelCount++] = GameUtils.getString(4, 17)
                    + GameUtils.separator + attributes[6];
                labelStrings[labelCount++] = GameUtils.getString(4, 16)
                    + GameUtils.separator + attributes[7];
            }

            // one label per decimal digit of attributes[9]
            if (attributes[1] == 2) {
                // Least significant digit first, e.g. 305 adds labelIds[5], labelIds[0], then
                // labelIds[3]. Zero or a negative value adds no labels.
                int status = attributes[9];
                while (status > 0) {
                    labelStrings[labelCount++] = GameUtils.getString(3, Sprite.labelIds[status % 10]);
                    status /= 10;
                }
            }

            labels = new String[labelCount];
            System.arraycopy(labelStrings, 0, labels, 0, labels.length);
        }

        // Splits attributes[10], e.g. 0x123 gives extraFlags 0x12 and leaves 3.
        extraFlags = (attributes[10] & 0x00fffff0) >> 4;
        attributes[10] = (attributes[10] & 0x0000000f);
    }

    final void render(Graphics graphics) {
        advanceFrame();
        drawAt(graphics);
    }

    /**
     * Out-of-range indices are ignored, and re-selecting the current anim keeps its frame
     * progress.
     */
    final void setAnim(int anim) {
        if (anim < 0 || anim >= animData.animations.length) {
            System.out.println("ERROR: Anim out of range !");
            return;
        }

        if (anim != animIndex) {
            animIndex = anim;
            frameIndex = 0;
            frameTick = 0;
        }
    }

    final void resetAnim() {
        frameIndex = 0;
        frameTick = 0;
    }

    /**
     * True on the last frame once its final tick is reached, or at once if that frame's duration
     * is 0.
     */
    final boolean isAnimFinished() {
        if (frameIndex != animData.getFrameCount(animIndex) - 1) {
            return false;
        }

        int duration = animData.getFrameDuration(animIndex, frameIndex);
        if (duration == 0 || frameTick == duration - 1) {
            return true;
        }

        return false;
    }

    /**
     * A non-negative frameTick draws the current anim frame. A negative one means static: the
     * whole anim is drawn if animIndex >= 0, otherwise frameIndex is used as an image index.
     */
    public final void drawAt(Graphics graphics) {
        if (animData == null) {
            return;
        }

        int x = posX;
        int y = posY;

        Sprite parent;

        // Adds every ancestor's position up to the root, so offsets nest.
        for (Sprite node = this; (parent = node.parent) != null; node = parent) {
            x += parent.posX;
            y += parent.posY;
        }

        if (GameUtils.cameraActive) {
            x -= GameUtils.cameraX;
            y -= GameUtils.cameraY;
        }

        if (frameTick >= 0) {
            animData.paintFrame(graphics,
                animIndex, frameIndex,
                x, y,
                anchorFlags,
                0, 0
            );
        } else if (animIndex >= 0) {
            animData.paintAnim(graphics, animIndex, x, y, anchorFlags);
        } else if (frameIndex >= 0) {
            animData.paintImage(graphics,
                frameIndex,
                x, y,
                anchorFlags,
                0, 0
            );
        }
    }

    final void advanceFrame() {
        if (animData == null) {
            return;
        }

        if (frameTick < 0) {
            // not animated
            return;
        }

        int duration = animData.getFrameDuration(animIndex, frameIndex);
        // Duration 0 holds the frame indefinitely.
        if (duration == 0) {
            return;
        }
        
        // Compares the tick before incrementing, so a frame lasts duration + 1 calls, e.g.
        // duration 3 advances on the fourth call.
        if(duration <= frameTick++){
            frameTick = 0;
            frameIndex++;
            
            if(frameIndex >= animData.getFrameCount(animIndex)) {
                frameIndex = 0;
            }
        }
    }

    /**
     * Uses posX and posY only, without the parent or camera offsets that drawAt applies.
     */
    final int[] computeBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }

        if (animData != null) {
            if (frameTick >= 0) {
                animData.computeFrameBounds(bounds,
                    animIndex, frameIndex,
                    posX, posY,
                    anchorFlags,
                    0, 0
                );
            } else if (animIndex >= 0) {
                animData.computeAnimBounds(bounds, animIndex, posX, posY);
            } else if (frameIndex >= 0) {
                animData.computeImageBounds(bounds,
                    frameIndex, posX, posY,
                    anchorFlags,
                    0, 0
                );
            }
        }

        return bounds;
    }

    /**
     * Tests only horizontal overlap with the 176-pixel-wide view. bounds[0] and bounds[2] are the
     * left and right edges, and bounds are not recomputed once they exist.
     */
    final boolean isOnScreen() {
        if (bounds == null) {
            computeBounds();
        }

        if (GameUtils.cameraActive) {
            if (bounds[2] >= GameUtils.cameraX &&
                bounds[0] <= GameUtils.cameraX + 176) {
                return true;
            }
        } else if (bounds[2] >= 0 && bounds[0] <= 176) {
            return true;
        }

        return false;
    }

}
