/*
 * Holds one positioned sprite that can be drawn from a TextRenderer and can carry data parsed from
 * a byte record. load fills position, data, lines and band from the record. draw calls advance and
 * then drawFrame, so frame timing moves once per draw. Positions are relative: drawFrame adds
 * every parent's x and y and, while GameCanvas.drawingScene is set, subtracts the scroll.
 * buildBounds caches a box in bounds, which isVisible tests against a 176-pixel-wide view.
 */
import javax.microedition.lcdui.Graphics;

final class AnimatedSprite {

    int x, y;
    int[] data;
    /**
     * Text lines built by load from table strings and data values; load leaves it unchanged for
     * type 5 records.
     */
    String[] lines;
    /**
     * Upper bits of the raw data[10] value, split off at the end of load.
     */
    int band;
    /**
     * String ids in table 3, indexed by each decimal digit of data[9] for type 2 records.
     */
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
    TextRenderer image;
    int animation;
    int frame; // can be image index
    /**
     * Calls counted on the current frame; a negative value marks the sprite as static, so advance
     * leaves it and drawFrame and buildBounds take their static branches.
     */
    int frameTick;
    /**
     * Cached box of four ints, created on first use and refilled only by buildBounds.
     */
    int[] bounds;

    AnimatedSprite parent;

    AnimatedSprite() { }

    AnimatedSprite(TextRenderer image, int x, int y, AnimatedSprite parent) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.parent = parent;
    }

    /**
     * Reads shorts at +3 and +5 for position and at +7 onward for data. data[1] picks
     * the layout: 4 reads +11 and +13, 5 reads +11 into data[11], and other types read up to
     * ten more.
     */
    final void load(byte[] bytes, int offset) {
        x = BlackjackTable.readShort(bytes, (offset + 3));
        y = BlackjackTable.readShort(bytes, (offset + 5));

        int attsize = 12;
        data = new int[attsize];

        data[0] = BlackjackTable.readShort(bytes, (offset + 7));
        data[1] = BlackjackTable.readShort(bytes, (offset + 9));

        if (data[1] == 4) {
            data[2] = BlackjackTable.readShort(bytes, (offset + 11));
            data[11] = BlackjackTable.readShort(bytes, (offset + 13));
            lines = new String[1];
            lines[0] = BlackjackTable.getTableString(4, 29);
        } else if (data[1] == 5) {
            data[11] = BlackjackTable.readShort(bytes, (offset + 11));
        } else {
            for (int i = 2; i < attsize; ++i) {
                // Reads a short only when both of its bytes lie inside the array; otherwise that
                // slot keeps 0.
                if (bytes.length >= (offset + 7 + 2 * i) + 2) {
                    data[i] = BlackjackTable.readShort(bytes, (offset + 7 + 2 * i));
                }
            }

            if (data[1] == 3) {
                lines = new String[2];
                lines[0] = BlackjackTable.getTableString(3, 79);
                lines[1] = BlackjackTable.getTableString(4, 11) + ": $" + data[2];
                // Type 3 returns here and skips the data[10] split at the end of the method.
                return;
            }

            String[] labelStrings = new String[32];
            int labelCount = 0;

            // Every type but 3, 4 and 5 starts with a label picked by data[3], e.g. data[3] 2
            // reads string 79 of table 3.
            labelStrings[labelCount++] = BlackjackTable.getTableString(3, 77 + data[3]);
            switch (data[1]) {
                case 0:
                    labelStrings[labelCount++] = BlackjackTable.getTableString(4, 20)
                        + ": $" + data[4];
                    labelStrings[labelCount++] = BlackjackTable.getTableString(3, 150 + data[2]);
                    break;
                case 1:
                    if (data[3] == 3 || data[3] == 4) {
                        labelStrings[labelCount++] = BlackjackTable.getTableString(4, 11)
                            + ": $" + data[4];
                    } else {
                        labelStrings[labelCount++] = BlackjackTable.getTableString(4, 18)
                            + ": $" + data[4]
                            + " - $" + data[5];
                    }
                    break;
            }

            // These figures appear only for a positive data[3]; data[8] adds its line only when
            // nonzero.
            if (data[3] > 0) {
                if (data[8] != 0) {
                    labelStrings[labelCount++] = BlackjackTable.getTableString(4, 10)
                        + ": " + data[8];
                }
                labelStrings[labelCount++] = BlackjackTable.getTableString(4, 17)
                    + ": $" + data[6];
                labelStrings[labelCount++] = BlackjackTable.getTableString(4, 16)
                    + ": $" + data[7];
            }

            // one label per decimal digit of data[9]
            if (data[1] == 2) {
                // Lowest digit first: data[9] 12 adds labelIds[2] then labelIds[1]; a value of 0
                // or below adds nothing.
                int status = data[9];
                while (status > 0) {
                    labelStrings[labelCount++] = BlackjackTable.getTableString(3, AnimatedSprite.labelIds[status % 10]);
                    status /= 10;
                }
            }

            lines = new String[labelCount];
            System.arraycopy(labelStrings, 0, lines, 0, lines.length);
        }

        // Splits data[10], e.g. 0x123 gives band 0x12 and leaves 3.
        band = (data[10] & 0x00fffff0) >> 4;
        // Only the low four bits stay in data[10]; types 4 and 5 never read data[10], so band and
        // data[10] are both 0 for them.
        data[10] = (data[10] & 0x0000000f);
    }

    final void draw(Graphics graphics) {
        // Advancing before drawing means the first draw after setAnimation or restart already
        // counts a tick on frame 0.
        advance();
        drawFrame(graphics);
    }

    final void setAnimation(int anim) {
        if (anim < 0 || anim >= image.aAnimsNbFrames.length) {
            System.out.println("ERROR: Anim out of range !");
            return;
        }

        if (anim != animation) {
            animation = anim;
            frame = 0;
            frameTick = 0;
        }
    }

    final void restart() {
        frame = 0;
        frameTick = 0;
    }

    final boolean isFinished() {
        // Finished means on the last frame and, for a timed frame, on its last tick: with duration
        // 3 that is frameTick 2; a duration of 0 counts as finished at once.
        if (frame != image.getFrameCount(animation) - 1) {
            return false;
        }

        int duration = image.getFrameDuration(animation, frame);
        if (duration == 0 || frameTick == duration - 1) {
            return true;
        }

        return false;
    }

    /**
     * A non-negative frameTick draws the current anim frame. A negative one means static: the
     * whole anim is drawn if animation >= 0, otherwise frame is used as an image index.
     */
    public final void drawFrame(Graphics graphics) {
        if (image == null) {
            return;
        }

        int x = this.x;
        int y = this.y;

        AnimatedSprite parent;

        // Sums every ancestor's offset: a child at (3,4) under a parent at (10,5) draws at (13,9)
        // before the scroll is applied.
        for (AnimatedSprite node = this; (parent = node.parent) != null; node = parent) {
            x += parent.x;
            y += parent.y;
        }

        if (GameCanvas.drawingScene) {
            x -= GameCanvas.scrollX;
            y -= GameCanvas.scrollY;
        }

        if (frameTick >= 0) {
            image.paintFrame(graphics,
                animation, frame,
                x, y,
                anchorFlags,
                0, 0
            );
        } else if (animation >= 0) {
            image.paintAnim(graphics, animation, x, y, anchorFlags);
        } else if (frame >= 0) {
            image.drawFrame(graphics,
                frame,
                x, y,
                anchorFlags,
                0, 0
            );
        }
    }

    final void advance() {
        if (image == null) {
            return;
        }

        if (frameTick < 0) {
            // not animated
            return;
        }

        int duration = image.getFrameDuration(animation, frame);
        // A zero duration holds the frame for good, so such a frame never moves on.
        if (duration == 0) {
            return;
        }
        
        // frameTick is compared before it is incremented, so a frame of duration 3 moves on at the
        // fourth call: ticks 0, 1 and 2 fail, 3 passes and resets the tick to 0.
        if(duration <= frameTick++){
            frameTick = 0;
            frame++;
            
            if(frame >= image.getFrameCount(animation)) {
                frame = 0;
            }
        }
    }

    /**
     * Uses x and y only, without the parent or camera offsets that drawFrame applies.
     */
    final int[] buildBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }

        // With no image, or no branch taken, the previous contents (zeros on first use) are
        // returned unchanged.
        if (image != null) {
            if (frameTick >= 0) {
                image.computeFrameBounds(bounds,
                    animation, frame,
                    x, y,
                    anchorFlags,
                    0, 0
                );
            } else if (animation >= 0) {
                image.computeAnimBounds(bounds, animation, x, y);
            } else if (frame >= 0) {
                image.computeImageBounds(bounds,
                    frame, x, y,
                    anchorFlags,
                    0, 0
                );
            }
        }

        return bounds;
    }

    final boolean isVisible() {
        // Bounds are built only when none exist yet; afterwards the cached box is used until
        // buildBounds runs again.
        if (bounds == null) {
            buildBounds();
        }

        if (GameCanvas.drawingScene) {
            // Tests only horizontal overlap, with bounds[0] and bounds[2] as the extent: in a
            // scene against scrollX to scrollX+176, otherwise against 0 to 176.
            if (bounds[2] >= GameCanvas.scrollX &&
                bounds[0] <= GameCanvas.scrollX + 176) {
                return true;
            }
        } else if (bounds[2] >= 0 && bounds[0] <= 176) {
            return true;
        }

        return false;
    }

}
