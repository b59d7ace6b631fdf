/*
 * Loads a packed sprite description into arrays of modules, frame layouts and animations, and
 * draws it on a MIDP Graphics. Drawing goes from an animation frame to a layout frame, then to its
 * parts, then to modules; the same data also serves as a bitmap font. A module with no cached
 * image is expanded from run-length bytes into an in-memory indexed PNG, which Image.createImage
 * then decodes. Decoded images can be kept per palette, module and mirror, and a static
 * round-robin ring per cache slot picks which renderer's entry is evicted next. Text calls treat
 * the parts of frame 0 as glyphs and share static state: textStart/textEnd select the substring
 * and textWidth/textHeight receive each measurement, so calls must not interleave. load must run
 * before any other method, and initCache before drawing on a renderer that has a cache slot.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer { 
   /**
    * Module count read by load; module indices select entries of aModulesWidth, aModulesHeight and
    * aModulesImagePos.
    */
   int numModules;
   byte[] aModulesWidth;
   byte[] aModulesHeight;
   /**
    * For each layout frame: how many 6-byte part records it has, and the index of its first record
    * in aModulesData.
    */
   byte[] aFramesNbModules;
   short[] aFramesFirstModule;
   /**
    * Part records of 6 bytes: module or nested-frame index, signed 16-bit x at offset 1 and y at
    * offset 3, and a flags byte whose low 4 bits are mirror bits and whose 0x10 bit marks a nested
    * frame.
    */
   byte[] aModulesData;
   /**
    * For each animation: its frame count, and the index of its first 5-byte record in aFramesData.
    */
   byte[] aAnimsNbFrames;
   short[] aAnimsFirstFrame;
   /**
    * Animation frame records of 5 bytes: layout frame index, duration, signed x and y offsets, and
    * a flags byte whose low 4 bits are mirror bits.
    */
   byte[] aFramesData;
   int[][] aPalettesData;
   int numPalettes;
   int currentPalette;
   short someNum;
   /**
    * Run-length-coded pixel indices of all modules, stored back to back; aModulesImagePos holds
    * each module's start, read as unsigned 16-bit.
    */
   byte[] aModulesImageData;
   short[] aModulesImagePos;
   /**
    * Decoded images indexed by [palette][module][mirror code 0-3]; setCacheSlot allocates it.
    */
   Image[][][] aImageCache;
   /**
    * Results of the last measureText, prepareText or drawPaged call; every instance shares them.
    */
   static int textWidth;
   static int textHeight;
   /**
    * Maps a character code to a part index of frame 0; it is indexed up to 255.
    */
   byte[] charMap;
   private int lineSpacing = 0;
   /**
    * Substring bounds [textStart, textEnd) used by measureText and drawTextAligned; -1 stands for
    * the start or end of the whole string. drawPaged and drawMultiline set both and reset them to
    * -1.
    */
   static int textStart;
   static int textEnd;
   /**
    * Index into the static cache tables; -1 means decoded images are not stored.
    */
   private int cacheSlot = -1;
   
   /**
    * For each cache slot, a ring of entries naming the renderer that owns each cached module;
    * aCachePos holds that entry's (palette, module) pair and aCacheNextSlot the ring position to
    * overwrite next.
    */
   private static TextRenderer[][] aCacheOwners;
   private static int[][][] aCachePos;
   private static int[] aCacheNextSlot;
   
   /**
    * Fixed byte blocks copied into every generated PNG; buildModule writes width and height into
    * its copy of PNG_IHDR.
    */
   static final byte[] PNG_SIGNATURE;
   static final byte[] PNG_IHDR;
   static final byte[] PNG_IDAT;
   static final byte[] PNG_IEND;
   /**
    * pngLength is the size of the last PNG built and pngPos is the write cursor used by writeInt.
    * Both are static, so buildModule calls must not overlap, and pngLength must be read right
    * after the build.
    */
   static int pngLength;
   static int pngPos;
   
   static {
      textStart = -1;
      textEnd = -1;
      PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
      PNG_IHDR = new byte[]{0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0};
      PNG_IDAT = new byte[]{73, 68, 65, 84, 120, -100, 1};
      PNG_IEND = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
      pngLength = 0;
      pngPos = 0;
   }

   /*
      short   version (991)
      int     flags (16844033)
      short   numModules
      numModules * (byte width, byte height)
      short   numFramesModules
      numFramesModules * 6 bytes   frame modules
      short   numAnimsFrames
      numAnimsFrames * (byte module count, 1 skipped byte, short first module), then numAnimsFrames * 4 skipped bytes
      short   numFramesData
      numFramesData * 5 bytes   anim frames
      short   numAnimsData
      numAnimsData * (byte frame count, 1 skipped byte, short first frame)
      short   paletteType (17476 == 0x4444)
      byte    numPalettes
      byte    numPaletteColors
      numPalettes * numPaletteColors * short   palette colors (read only for 0x4444)
      short   someNum
      numModules * (short length, length bytes)   modules image data
   */
   final void load(final byte[] data, int pos) {
      // Reads the sections strictly in sequence and moves pos past each one; an exception ends
      // loading with only the arrays filled so far.
      try {
         System.gc();
         short version = BlackjackTable.readShort(data, pos);
         pos += 2;
         // A wrong version or wrong flags only prints a message, and parsing carries on.
         if (version != 991) {
            System.out.println("ERROR: Invalid BSprite version !");
         }
         int flags = BlackjackTable.readInt(data, pos);
         pos += 4;
         if (flags != 16844033) {
            System.out.println("ERROR: Invalid BSprite flags !");
         }
         numModules = BlackjackTable.readShort(data, pos);
         pos += 2;
         
         if (numModules > 0) {
            aModulesWidth = new byte[numModules];
            aModulesHeight = new byte[numModules];
            for (int i = 0; i < numModules; ++i) {
               aModulesWidth[i] = data[pos++];
               aModulesHeight[i] = data[pos++];
            }
         }
         short numFramesModules = BlackjackTable.readShort(data, pos);
         pos += 2;
         // Part records are copied unchanged; a count of zero or less leaves aModulesData null.
         if (numFramesModules > 0) {
            aModulesData = new byte[numFramesModules * 6];
            System.arraycopy(data, pos, aModulesData, 0, aModulesData.length);
            pos += aModulesData.length;
         }

         short numAnimsFrames = BlackjackTable.readShort(data, pos);
         pos += 2;
         // Each frame entry takes 4 bytes: a count, one unused byte, then the first part index.
         // After the table, 4 more bytes per frame are skipped, so 3 frames read 12 bytes and then
         // skip 12.
         if (numAnimsFrames > 0) {
            aFramesNbModules = new byte[numAnimsFrames];
            aFramesFirstModule = new short[numAnimsFrames];
            for (int i = 0; i < numAnimsFrames; ++i) {
               aFramesNbModules[i] = data[pos++];
               ++pos;
               aFramesFirstModule[i] = BlackjackTable.readShort(data, pos);
               pos += 2;
            }
            pos += numAnimsFrames << 2;
         }
         short numFramesData = BlackjackTable.readShort(data, pos);
         pos += 2;
         if (numFramesData > 0) {
            aFramesData = new byte[numFramesData * 5];
            System.arraycopy(data, pos, aFramesData, 0, aFramesData.length);
            pos += aFramesData.length;
         }

         short numAnimsData = BlackjackTable.readShort(data, pos);
         pos += 2;
         if (numAnimsData > 0) {
            aAnimsNbFrames = new byte[numAnimsData];
            aAnimsFirstFrame = new short[numAnimsData];
            for (int i = 0; i < numAnimsData; ++i) {
               aAnimsNbFrames[i] = data[pos++];
               ++pos;
               aAnimsFirstFrame[i] = BlackjackTable.readShort(data, pos);
               pos += 2;
            }
         }
         // With no modules, the palette and image sections are never read.
         if (numModules <= 0) {
            System.out.println("WARNING: sprite with num modules = " + numModules);
            System.gc();
            return;
         }
         short paletteType = BlackjackTable.readShort(data, pos);
         pos += 2;
         // Both counts are unsigned bytes; palettes past numPalettes keep null slots in the
         // 16-entry array.
         numPalettes = (data[pos++] & 0xFF);
         int numPaletteColors = (data[pos++] & 0xFF);
         aPalettesData = new int[16][];
         for (int i = 0; i < numPalettes; ++i) {
            aPalettesData[i] = new int[numPaletteColors];
            // For any other palette type the colors stay zero and no color bytes are consumed.
            if (paletteType == 17476) {
               for (int j = 0; j < numPaletteColors; ++j) {
                  // Two bytes make one 16-bit color, low byte first. For 0xF12A the expansion
                  // gives alpha 0xFF, red 0x11, green 0x22 and blue 0xAA.
                  final int rgb = (data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8);
                  // expand each 4-bit ARGB channel to 8 bits
                  aPalettesData[i][j] = (((rgb & 0xF000) << 16) | ((rgb & 0xF000) << 12) | ((rgb & 0xF00) << 12) | ((rgb & 0xF00) << 8) | ((rgb & 0xF0) << 8) | ((rgb & 0xF0) << 4) | ((rgb & 0xF) << 4) | (rgb & 0xF));
               }
            }
         }
         someNum = BlackjackTable.readShort(data, pos);
         pos += 2;
         // The first pass only adds up the module lengths to size one shared buffer and to record
         // start offsets; the second pass copies the bytes. For lengths 10, 4 and 7 the starts are
         // 0, 10 and 14, and the buffer holds 21 bytes.
         if (numModules > 0) {
            aModulesImagePos = new short[numModules];
            int imageTotalLength = 0;
            int pos2 = pos;
            for (int i = 0; i < numModules; ++i) {
               final int imageLength = BlackjackTable.readShort(data, pos2);
               pos2 += 2;
               // Offsets are stored as short and read back with & 0xFFFF, so they stay valid up to
               // 65535.
               aModulesImagePos[i] = (short)imageTotalLength;
               pos2 += imageLength;
               imageTotalLength += imageLength;
            }
            aModulesImageData = new byte[imageTotalLength];
            for (int i = 0; i < numModules; ++i) {
               final int imageLength = BlackjackTable.readShort(data, pos);
               pos += 2;
               System.arraycopy(data, pos, aModulesImageData, aModulesImagePos[i] & 0xFFFF, imageLength);
               pos += imageLength;
            }
         }
         
         System.gc();
      }
      catch (Exception ex) {}
   }
   
   /**
    * Returns byte 1 of the animation frame record, read as unsigned.
    */
   final int getFrameDuration(final int iAnim, final int iFrame) {
      return aFramesData[(aAnimsFirstFrame[iAnim] + iFrame) * 5 + 1] & 0xFF;
   }
   
   final int getFrameCount(final int iAnim) {
      return aAnimsNbFrames[iAnim] & 0xFF;
   }
   
   private int getFrameModuleCount(final int iFrame) {
      return aFramesNbModules[iFrame] & 0xFF;
   }
   
   /**
    * Unlike paintFrame, the anim frame's offsets are applied only when mirror has bit 0x20 set.
    */
   final void computeFrameBounds(final int[] arrayRect, final int iAnim, final int iFrame, int x0, int y0, int mirror, int feetX, int feetY) {
      // Bit 0x20 of mirror turns on the frame offsets; mirror bits 0x1 and 0x2 flip their sign, as
      // in paintFrame.
      int pos = (aAnimsFirstFrame[iAnim] + iFrame) * 5;
      int iLayout = aFramesData[pos] & 0xFF;
      if ((mirror & 0x20) != 0x0) {
         if ((mirror & 0x1) != 0x0) {
            feetX += aFramesData[pos + 2];
         }
         else {
            feetX -= aFramesData[pos + 2];
         }
         if ((mirror & 0x2) != 0x0) {
            feetY += aFramesData[pos + 3];
         }
         else {
            feetY -= aFramesData[pos + 3];
         }
      }
      // The record's own mirror bits are toggled into the caller's, so a frame flipped in the data
      // and flipped again by the caller ends up unflipped.
      mirror ^= (aFramesData[pos + 4] & 0xF);
      computeImageBounds(arrayRect, iLayout, x0, y0, mirror, feetX, feetY);
   }
   
   /**
    * Box around every frame of the anim placed at (x0, y0), for a sprite that is not animated.
    */
   final void computeAnimBounds(final int[] arrayRect, final int iAnim, final int x0, final int y0) {
      // A zero-frame animation leaves the box as the point (x0, y0). Otherwise the first frame
      // replaces that point and later frames can only widen it.
      final int[] frameRect = new int[4];
      final int nbFrames = getFrameCount(iAnim);
      arrayRect[0] = arrayRect[2] = x0;
      arrayRect[1] = arrayRect[3] = y0;
      for (int iFrame = 0; iFrame < nbFrames; ++iFrame) {
         // Passing mirror 0 leaves bit 0x20 clear, so the frame offsets are not applied.
         computeFrameBounds(frameRect, iAnim, iFrame, x0, y0, 0, 0, 0);
         if (iFrame == 0 || frameRect[0] < arrayRect[0]) {
            arrayRect[0] = frameRect[0];
         }
         if (iFrame == 0 || frameRect[1] < arrayRect[1]) {
            arrayRect[1] = frameRect[1];
         }
         if (iFrame == 0 || frameRect[2] > arrayRect[2]) {
            arrayRect[2] = frameRect[2];
         }
         if (iFrame == 0 || frameRect[3] > arrayRect[3]) {
            arrayRect[3] = frameRect[3];
         }
      }
   }
   
   
   /*
    [0]: RECT_LEFT
    [1]: RECT_TOP
    [2]: RECT_RIGHT
    [3]: RECT_BOTTOM
    */
   final void computeImageBounds(final int[] arrayRect, final int iFrame, final int x0, final int y0, final int mirror, int feetX, int feetY) {
      // arrayRect holds each part rectangle as scratch before it receives the result. minX and
      // minY start at 255, and width and height are measured from the current minimum. For parts
      // (2,3)-(10,8) and (5,4)-(14,6), this gives minX 2, minY 3, width 12 and height 5.
      int frameWidth = 0;
      int frameHeight = 0;
      int minX = 255;
      int minY = 255;
      
      final int frameNumModules = aFramesNbModules[iFrame] & 0xFF;
      for (int iModule = 0; iModule < frameNumModules; ++iModule) {
         getPartRect(arrayRect, iFrame, iModule);
         
         if (arrayRect[0] < minX) {
            minX = arrayRect[0];
         }
         if (arrayRect[1] < minY) {
            minY = arrayRect[1];
         }
         if (arrayRect[2] > minX + frameWidth) {
            frameWidth = arrayRect[2] - minX;
         }
         if (arrayRect[3] > minY + frameHeight) {
            frameHeight = arrayRect[3] - minY;
         }
      }
      feetX <<= 0;
      feetY <<= 0;
      // Without mirroring, the box starts at the smallest part offset; a flipped axis puts it on
      // the other side of the origin. In the example with feet 0, the box is (x0+2, y0+3) to
      // (x0+14, y0+8), and with mirror-x it spans x0-14 to x0-2.
      if ((mirror & 0x1) != 0x0) {
         feetX += (minX + frameWidth);
      }
      else {
         feetX -= minX;
      }
      if ((mirror & 0x2) != 0x0) {
         feetY += (minY + frameHeight);
      }
      else {
         feetY -= minY;
      }
      arrayRect[0] = x0 - feetX;
      arrayRect[1] = y0 - feetY;
      arrayRect[2] = arrayRect[0] + frameWidth;
      arrayRect[3] = arrayRect[1] + frameHeight;
   }
   
   /**
    * Part x and y are signed 16-bit values in the part record; the record index is the frame's
    * first part plus iPart.
    */
   private int getPartX(final int iFrame, final int iPart) {
      final int pos = (aFramesFirstModule[iFrame] + iPart) * 6;
      return BlackjackTable.readShort(aModulesData, pos + 1);
   }
   
   private int getPartY(final int iFrame, final int iPart) {
      final int pos = (aFramesFirstModule[iFrame] + iPart) * 6;
      return BlackjackTable.readShort(aModulesData, pos + 3);
   }
   
   /**
    * Reads the module index from byte 0 of the part record and returns that module's width.
    */
   final int getWidth(final int iFrame, final int iPart) {
      final int pos = (aFramesFirstModule[iFrame] + iPart) * 6;
      int iModule = aModulesData[pos] & 0xFF;
      return aModulesWidth[iModule] & 0xFF;
   }
   
   final int getHeight(final int iFrame, final int iPart) {
      final int pos = (aFramesFirstModule[iFrame] + iPart) * 6;
      int iModule = aModulesData[pos] & 0xFF;
      return aModulesHeight[iModule] & 0xFF;
   }
   
   private void getPartRect(final int[] arrayRect, final int iFrame, final int iPart) {
      arrayRect[0] = getPartX(iFrame, iPart);
      arrayRect[1] = getPartY(iFrame, iPart);
      arrayRect[2] = arrayRect[0] + getWidth(iFrame, iPart);
      arrayRect[3] = arrayRect[1] + getHeight(iFrame, iPart);
   }
   
   /**
    * Builds the rectangle of a single module whose top-left corner is at (x0, y0).
    */
   final void setModuleRect(final int[] arrayRect, final int iModule, final int x0, final int y0) {
      arrayRect[0] = x0;
      arrayRect[1] = y0;
      arrayRect[2] = x0 + (aModulesWidth[iModule] & 0xFF);
      arrayRect[3] = y0 + (aModulesHeight[iModule] & 0xFF);
   }
   
   /**
    * Unlike computeFrameBounds, this method always applies the frame offsets. With x 100, an
    * offset of 4 and no mirror, feetX becomes -4 and the drawing origin is 104; with mirror-x the
    * origin is 96.
    */
   final void paintFrame(final Graphics g, final int iAnim, final int iFrame, final int x, final int y, final int mirror, int feetX, int feetY) {
      int pos = (aAnimsFirstFrame[iAnim] + iFrame) * 5;
      int iLayout = aFramesData[pos] & 0xFF;
      if ((mirror & 0x1) != 0x0) {
         feetX += aFramesData[pos + 2];
      }
      else {
         feetX -= aFramesData[pos + 2];
      }
      if ((mirror & 0x2) != 0x0) {
         feetY += aFramesData[pos + 3];
      }
      else {
         feetY -= aFramesData[pos + 3];
      }
      drawFrame(g, iLayout, x - feetX, y - feetY, mirror ^ (aFramesData[pos + 4] & 0xF), feetX, feetY);
   }
   
   /**
    * Draws every frame of the anim at (x, y), for a sprite that is not animated.
    */
   final void paintAnim(final Graphics g, final int iAnim, final int x, final int y, final int mirror) {
      final int nbFrames = getFrameCount(iAnim);
      for (int iFrame = 0; iFrame < nbFrames; ++iFrame) {
         paintFrame(g, iAnim, iFrame, x, y, mirror, 0, 0);
      }
   }
   
   final void drawFrame(final Graphics g, final int iFrame, int x, final int y, final int mirror, final int feetX, final int feetY) {
      // Only for the icon sheet: frames 11, 23 and 3 drawn at y 194 get a fixed x before their
      // parts are drawn.
      if (this == GameCanvas.iconSheet) {
         if (iFrame == 11 && y == 194) {
            x = 163;
         }
         if ((iFrame == 23 || iFrame == 3) && y == 194) {
            x = 0;
         }
      }
      // Parts are drawn in record order, so later parts cover earlier ones.
      final int frameNumModules = aFramesNbModules[iFrame] & 0xFF;
      for (int iPart = 0; iPart < frameNumModules; ++iPart) {
         drawPart(g, iFrame, iPart, x, y, mirror, feetX, feetY);
      }
   }
   
   private void drawPart(final Graphics g, final int iFrame, final int iPart, final int x0, final int y0, final int mirror, final int feetX, final int feetY) {
      // On a flipped axis the part offset is subtracted from the origin instead of added.
      final int pos = (aFramesFirstModule[iFrame] + iPart) * 6;
      final int subMirror = aModulesData[pos + 5] & 0xFF;
      final int iModule = aModulesData[pos] & 0xFF;
      int moduleX, moduleY;
      if ((mirror & 0x1) != 0x0) {
         moduleX = x0 - BlackjackTable.readShort(aModulesData, pos + 1);
      }
      else {
         moduleX = x0 + BlackjackTable.readShort(aModulesData, pos + 1);
      }
      if ((mirror & 0x2) != 0x0) {
         moduleY = y0 - BlackjackTable.readShort(aModulesData, pos + 3);
      }
      else {
         moduleY = y0 + BlackjackTable.readShort(aModulesData, pos + 3);
      }
      
      // Flag 0x10 turns byte 0 into a frame index. That frame is drawn recursively at the part
      // position, with the part's mirror bits toggled into the current ones and no size
      // adjustment.
      if ((subMirror & 0x10) != 0x0) {
         drawFrame(g, iModule, moduleX, moduleY, mirror ^ (subMirror & 0xF), feetX, feetY);
         return;
      }
      // After mirroring, the module's far edge sits at the mirrored offset, so its width or height
      // is subtracted to find the top-left corner. With x0 100, part x 10 and width 8, mirror-x
      // draws at 82 to 90 instead of 110 to 118.
      if ((mirror & 0x1) != 0x0) {
         moduleX -= (aModulesWidth[iModule] & 0xFF);
      }
      if ((mirror & 0x2) != 0x0) {
         moduleY -= (aModulesHeight[iModule] & 0xFF);
      }
      drawModule(g, iModule, moduleX, moduleY, mirror ^ (subMirror & 0xF));
   }
   
   /**
    * Reduces the mirror bits to the code 0-3 that indexes aImageCache and buildModule; bits above
    * 0x2 are ignored.
    */
   private static int mirrorCode(final int mirror) {
      if ((mirror & 0x1) != 0x0 && (mirror & 0x2) != 0x0) {
         return 3;
      }
      if ((mirror & 0x1) != 0x0) {
         return 1;
      }
      if ((mirror & 0x2) != 0x0) {
         return 2;
      }
      return 0;
   }
   
   final void drawModule(final Graphics g, final int iModule, final int x, final int y, final int mirror) {
      final int width = aModulesWidth[iModule] & 0xFF;
      final int height = aModulesHeight[iModule] & 0xFF;
      // Skips modules lying entirely left of x 0, starting right of x 176, or having no area; the
      // vertical position is not checked.
      if (x + width < 0) {
         return;
      }
      if (x > 176) {
         return;
      }
      if (width <= 0 || height <= 0) {
         return;
      }
      final int iMirror = mirrorCode(mirror);
      Image source = null;
      if (aImageCache != null && aImageCache[currentPalette] != null && aImageCache[currentPalette][iModule] != null) {
         source = aImageCache[currentPalette][iModule][iMirror];
      }
      if (source == null) {
         // Java evaluates arguments left to right, so buildModule runs before pngLength is read,
         // and the length matches the bytes just built.
         source = Image.createImage(buildModule(currentPalette, iModule, iMirror), 0, pngLength);
         // Storing relies on setCacheSlot having allocated aImageCache for every palette. The
         // module's 4-entry array is recreated here if an eviction nulled it.
         if (cacheSlot != -1) {
            if (aImageCache[currentPalette][iModule] == null) {
               aImageCache[currentPalette][iModule] = new Image[4];
            }
            aImageCache[currentPalette][iModule][iMirror] = source;
            // register the module only when no other mirror of it is cached yet
            boolean firstMirror = true;
            for (int i = 0; i < 4; ++i) {
               if (i != iMirror && aImageCache[currentPalette][iModule][i] != null) {
                  firstMirror = false;
                  break;
               }
            }
            // One ring entry stands for the whole [palette][module] array, so evicting it drops
            // all four mirrored images together.
            if (firstMirror) {
               addToCache(iModule);
            }
         }
      }
      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the image's top-left corner.
      g.drawImage(source, 0 + x, 0 + y, 20);
   }
   
   /*
    mirror:
    0 = normal
    1 = mirror-x
    2 = mirror-y
    3 = mirror-xy
    */
   private byte[] buildModule(final int iPalette, final int iModule, final int mirror) {
      final int width = aModulesWidth[iModule] & 0xFF;
      final int height = aModulesHeight[iModule] & 0xFF;
      if (width <= 0 || height <= 0) {
         return null;
      }
      
      // Each pixel row starts with one filter byte, giving height*(width+1) raw bytes. With both
      // sizes at most 255 this stays below 65536, the limit of a stored block's 16-bit length. The
      // extra 11 bytes cover the stream bytes before the block data and the closing Adler-32.
      final int data_rawSize = height * (width + 1);
      final int data_len = data_rawSize + 11;
      final int pal_colors = aPalettesData[iPalette].length * 3;
      final int pal_trans = pal_colors / 3;
      // The 45 covers the signature, the complete header chunk, and the palette chunk's length,
      // type and CRC. Each further 12 is one chunk's length, type and CRC around pal_trans and
      // data_len, plus the 12 bytes of PNG_IEND.
      pngLength = 45 + pal_colors + 12 + pal_trans + 12 + data_len + 12;
      final byte[] out = new byte[pngLength];
      
      System.arraycopy(PNG_SIGNATURE, 0, out, 0, PNG_SIGNATURE.length);
      System.arraycopy(PNG_IHDR, 0, out, 8, PNG_IHDR.length);
      out[19] = (byte)width; // width
      out[23] = (byte)height; // height
      // Bytes 0-28 now hold the signature and the header chunk. The header CRC covers the chunk
      // type and its 13 data bytes, starting at offset 12.
      pngPos = 29;
      writeInt(out, finishCrc(out, 12, 17));
      
      // palette
      writeInt(out, pal_colors);
      // After the length come four chunk type bytes. Every chunk CRC covers the type and the data
      // but not the length.
      out[pngPos++] = 80;
      out[pngPos++] = 76;
      out[pngPos++] = 84;
      out[pngPos++] = 69;
      // Alpha is dropped here; it goes into the transparency chunk below.
      for (int i = 0; i < aPalettesData[iPalette].length; ++i) {
         out[pngPos + i * 3 + 0] = (byte)((aPalettesData[iPalette][i] & 0xFF0000) >> 16); // red
         out[pngPos + i * 3 + 1] = (byte)((aPalettesData[iPalette][i] & 0xFF00) >> 8); // green
         out[pngPos + i * 3 + 2] = (byte)(aPalettesData[iPalette][i] & 0xFF); // blue
      }
      pngPos += pal_colors;
      writeInt(out, finishCrc(out, pngPos - pal_colors - 4, pal_colors + 4));
      
      // transparency
      writeInt(out, pal_trans);
      out[pngPos++] = 116;
      out[pngPos++] = 82;
      out[pngPos++] = 78;
      out[pngPos++] = 83;
      byte[] trans = new byte[256];
      // Transparency is all or nothing: any nonzero alpha gives 255 and zero alpha gives 0, one
      // byte per palette entry.
      for (int i = 0; i < aPalettesData[iPalette].length; ++i) {
         if ((aPalettesData[iPalette][i] & 0xFF000000) != 0x0) {
            trans[i] = -1;
         }
      }
      System.arraycopy(trans, 0, out, pngPos, pal_trans);
      pngPos += pal_trans;
      writeInt(out, finishCrc(out, pngPos - pal_trans - 4, pal_trans + 4));
      
      // data
      writeInt(out, data_len);
      // After PNG_IDAT come the stored block's length and its one's complement, both low byte
      // first.
      System.arraycopy(PNG_IDAT, 0, out, pngPos, PNG_IDAT.length);
      pngPos += PNG_IDAT.length;
      out[pngPos++] = (byte)(data_rawSize & 0xFF); // little-endian
      out[pngPos++] = (byte)((data_rawSize & 0xFF00) >> 8);
      out[pngPos++] = (byte)(~data_rawSize & 0xFF);
      out[pngPos++] = (byte)((~data_rawSize & 0xFF00) >> 8);
      // Expands the module's run-length bytes into rows and inserts a zero filter byte whenever
      // the offset reaches a row start, even inside a run. For width 3 (row stride 4), the bytes
      // 0x83, 5, 7 write filter 0, then 5, 5, 5, then filter 0 and 7.
      int rawDataOffset = 0;
      int imageOffset = aModulesImageData.length > 0 ? aModulesImagePos[iModule] & 0xFFFF : aModulesImagePos[iModule] & 0xFFFF;
      while (rawDataOffset < data_rawSize) {
         int code = aModulesImageData[imageOffset++] & 0xFF;
         // values above 127 encode a run of (code - 128) copies of the next byte
         if (code > 127) {
            int color = aModulesImageData[imageOffset++] & 0xFF;
            for (code -= 128; code > 0; --code) {
               if (rawDataOffset % (1 + width) == 0) {
                  out[pngPos + rawDataOffset] = 0;
                  ++rawDataOffset;
               }
               out[pngPos + rawDataOffset] = (byte)color;
               ++rawDataOffset;
            }
            continue;
         }
         if (rawDataOffset % (1 + width) == 0) {
            out[pngPos + rawDataOffset] = 0;
            ++rawDataOffset;
         }
         out[pngPos + rawDataOffset] = (byte)code;
         ++rawDataOffset;
      }
      // Swaps pixels in place within each row; the +1 skips the filter byte at the row start.
      // Mirror code 3 applies both flips.
      if (mirror == 1 || mirror == 3) {
         for (int i = 0; i < height; ++i) {
            for (int j = 0; j < width / 2; ++j) {
               final byte tmp = out[1 + pngPos + j + i * (width + 1)];
               out[1 + pngPos + j + i * (width + 1)] = out[1 + pngPos + (width - 1 - j) + i * (width + 1)];
               out[1 + pngPos + (width - 1 - j) + i * (width + 1)] = tmp;
            }
         }
      }
      // Swaps whole rows pixel by pixel and leaves each filter byte where it is.
      if (mirror == 2 || mirror == 3) {
         for (int i = 0; i < width; ++i) {
            for (int j = 0; j < height / 2; ++j) {
               final byte tmp = out[1 + pngPos + i + j * (width + 1)];
               out[1 + pngPos + i + j * (width + 1)] = out[1 + pngPos + i + (height - 1 - j) * (width + 1)];
               out[1 + pngPos + i + (height - 1 - j) * (width + 1)] = tmp;
            }
         }
      }
      pngPos += data_rawSize;
      // The Adler-32 of the raw rows closes the zlib stream and must be written before the chunk
      // CRC, which covers 4 type bytes, the 3 bytes after them, 4 length bytes, the rows and the
      // Adler value: 15 + data_rawSize.
      writeInt(out, (int)adler32(1L, out, pngPos - data_rawSize, data_rawSize));
      writeInt(out, finishCrc(out, pngPos - 15 - data_rawSize, 15 + data_rawSize));
      
      System.arraycopy(PNG_IEND, 0, out, pngPos, PNG_IEND.length);
      pngPos += PNG_IEND.length;
      return out;
   }
   
   /**
    * The index must be below numPalettes for drawing and caching.
    */
   final void setPalette(final int iPalette) {
      currentPalette = iPalette;
   }
   
   final int lineGap() {
      return lineSpacing;
   }
   
   /**
    * Half the height of module 0, rounded down; a height of 13 gives 6.
    */
   final void computeLineSpacing() {
      lineSpacing = (aModulesHeight[0] & 0xFF) >> 1;
   }
   
   static int lastWidth() {
      return textWidth;
   }
   
   final int stringWidth(final String text) {
      measureText(text);
      return textWidth;
   }
   
   final void measureText(final String text) {
      // Height starts at one line, the height of module 0; each newline adds lineSpacing plus that
      // height.
      textWidth = 0;
      textHeight = (aModulesHeight[0] & 0xFF);
      
      int length = 0;
      final int start = (textStart >= 0) ? textStart : 0;
      final int end = (textEnd >= 0) ? textEnd : text.length();
      for (int i = start; i < end; ++i) {
         char c = text.charAt(i);
         // A '~' and the character after it add no width.
         if (c == '~') {
            ++i;
            continue;
         }
         int index;
         // Printable characters go through charMap to a part index of frame 0; codes above 255 use
         // entry 0.
         if (c > ' ') {
            if (c > 255) {
               c = 0;
            }
            if (charMap == null) {
               System.out.println("ERROR: _map_char is null !!!");
               break;
            }
            index = charMap[c] & 0xFF;
         }
         else if (c == ' ') {
            // A space adds half the width of module 0 plus the spacing stored as part 0's x
            // offset. For every font except GameCanvas.secondaryFont it adds one pixel less.
            length += (aModulesWidth[0] & 0xFF) / 2 + BlackjackTable.readShort(aModulesData, 1);
            if (this == GameCanvas.secondaryFont) {
               continue;
            }
            --length;
            continue;
         }
         else {
            if (c == '\n') {
               if (length > textWidth) {
                  textWidth = length;
               }
               length = 0;
               textHeight += lineSpacing + (aModulesHeight[0] & 0xFF);
               continue;
            }
            // Code 1 skips the next character, code 2 uses the next character's code directly as
            // the part index, and other control codes add no width.
            if (c == 1) {
               ++i; // next char is changed palette
               continue;
            }
            if (c != 2) {
               continue;
            }
            ++i; // next char is ASCII
            index = text.charAt(i);
         }
         // A part index beyond frame 0's part count, or a part naming a missing module, falls back
         // to part 0 after a message is printed.
         if (index >= getFrameModuleCount(0)) {
            System.out.println("Character not available: c = " + index);
            index = 0;
         }
         int aPart_m = aModulesData[index * 6] & 0xFF;
         if (aPart_m >= numModules) {
            System.out.println("Character module not available: c = " + index + "  m = " + aPart_m);
            aPart_m = 0;
            index = 0;
         }
         // The advance is the module width minus the part's x offset plus the spacing, minus 1
         // except for the secondary font. With spacing 1 and a glyph of width 6 at offset 0, "AA"
         // adds 12.
         length += (aModulesWidth[aPart_m] & 0xFF) - BlackjackTable.readShort(aModulesData, index * 6 + 1) + BlackjackTable.readShort(aModulesData, 1);
         if (this == GameCanvas.secondaryFont) {
            continue;
         }
         --length;
      }
      if (length > textWidth) {
         textWidth = length;
      }
      // The spacing after the last glyph is removed once, so the "AA" example measures 11; an
      // empty measurement stays 0.
      if (textWidth > 0) {
         textWidth -= BlackjackTable.readShort(aModulesData, 1);
      }
   }
   
   final void drawString(final Graphics g, final String text, final int x, final int y, final int anchor) {
      drawTextAligned(g, text, x, y, anchor);
   }
   
   /**
    * Anchor bits 0x2B are Graphics.HCENTER, VCENTER, RIGHT and BOTTOM. Only these need the text
    * size, so measureText runs only then; other anchors keep (x, y) as the top-left.
    */
   private void drawTextAligned(final Graphics g, final String text, int x, int y, final int anchor) {
      if ((anchor & 0x2B) != 0x0) {
         measureText(text);
         if ((anchor & 0x8) != 0x0) {
            x -= textWidth;
         }
         else if ((anchor & 0x1) != 0x0) {
            x -= textWidth >> 1;
         }
         if ((anchor & 0x20) != 0x0) {
            y -= textHeight;
         }
         else if ((anchor & 0x2) != 0x0) {
            y -= textHeight >> 1;
         }
      }
      // Subtracting part 0's y offset cancels the offset that drawPart adds, so glyphs with that
      // offset have their top on y.
      y -= BlackjackTable.readShort(aModulesData, 3);
      
      int tempX = x;
      int tempY = y;
      int previousPalette = currentPalette;
      int start = (textStart >= 0) ? textStart : 0;
      int end = (textEnd >= 0) ? textEnd : text.length();
      for (int i = start; i < end; ++i) {
         char c = text.charAt(i);
         // A '~' plus a digit selects a palette, with '0' giving 0; the previous palette is
         // restored after the loop.
         if (c == '~') {
            ++i;
            currentPalette = text.charAt(i) - '0';
            continue;
         }
         int index;
         if (c > ' ') {
            if (c > 255) {
               c = 0;
            }
            if (charMap == null) {
               System.out.println("ERROR: _map_char is null !!!");
               break;
            }
            index = charMap[c] & 0xFF;
         }
         else if (c == ' ') {
            tempX += (aModulesWidth[0] & 0xFF) / 2 + BlackjackTable.readShort(aModulesData, 1);
            if (this != GameCanvas.secondaryFont) {
               --tempX;
            }
            continue;
         }
         else {
            if (c == '\n') {
               tempX = x;
               tempY += lineSpacing + (aModulesHeight[0] & 0xFF);
               continue;
            }
            // Code 1 takes the next character's raw code as the palette, not a digit.
            if (c == 1) {
               ++i; // next char is changed palette
               currentPalette = text.charAt(i);
               continue;
            }
            if (c != 2) {
               continue;
            }
            ++i; // next char is ASCII
            index = text.charAt(i);
         }
         if (index >= getFrameModuleCount(0)) {
            System.out.println("Character not available: c = " + index);
            index = 0;
         }
         int aPart_m = aModulesData[index * 6] & 0xFF;
         if (aPart_m >= numModules) {
            System.out.println("Character module not available: c = " + index + "  m = " + aPart_m);
            aPart_m = 0;
            index = 0;
         }
         // Glyphs are drawn as parts of frame 0 without mirroring, so drawModule's caching applies
         // to them as well.
         drawPart(g, 0, index, tempX, tempY, 0, 0, 0);
         tempX += (aModulesWidth[aPart_m] & 0xFF) - BlackjackTable.readShort(aModulesData, index * 6 + 1) + BlackjackTable.readShort(aModulesData, 1);
         if (this != GameCanvas.secondaryFont) {
            --tempX;
         }
      }
      currentPalette = previousPalette;
   }
   
   /**
    * Creates one ring per slot with cacheEntries[i] entries, each an owner plus a (palette,
    * module) pair; every ring starts writing at position 0.
    */
   public static void initCache(final int[] cacheEntries) {
      aCacheOwners = new TextRenderer[cacheEntries.length][];
      aCachePos = new int[cacheEntries.length][][];
      aCacheNextSlot = new int[cacheEntries.length];
      for (int i = 0; i < cacheEntries.length; ++i) {
         aCacheOwners[i] = new TextRenderer[cacheEntries[i]];
         aCachePos[i] = new int[cacheEntries[i]][];
         for (int j = 0; j < cacheEntries[i]; ++j) {
            aCachePos[i][j] = new int[2];
         }
      }
   }
   
   /**
    * Removes this renderer from its slot's ring, so later replacements no longer touch its arrays,
    * and stops new images from being stored. Images already in aImageCache stay, and the ring
    * position does not change.
    */
   public final void dispose() {
      if (cacheSlot == -1) {
         return;
      }
      for (int i = 0; i < aCacheOwners[cacheSlot].length; ++i) {
         if (aCacheOwners[cacheSlot][i] == this) {
            aCacheOwners[cacheSlot][i] = null;
         }
      }
      cacheSlot = -1;
   }
   
   /**
    * Overwrites the ring entry at the slot's next position, first nulling the old owner's whole
    * [palette][module] array, then advances the position modulo the ring size. In a ring of 3 the
    * positions go 0, 1, 2, 0, so the fourth cached module evicts the first.
    */
   private void addToCache(final int iModule) {
      int cachePosToReplace = aCacheNextSlot[cacheSlot];
      TextRenderer oldOwner;
      // evict the cached module images of the entry being replaced
      if ((oldOwner = aCacheOwners[cacheSlot][cachePosToReplace]) != null) {
         oldOwner.aImageCache[aCachePos[cacheSlot][cachePosToReplace][0]][aCachePos[cacheSlot][cachePosToReplace][1]] = null;
      }
      aCacheOwners[cacheSlot][cachePosToReplace] = this;
      aCachePos[cacheSlot][cachePosToReplace][0] = currentPalette;
      aCachePos[cacheSlot][cachePosToReplace][1] = iModule;
      
      aCacheNextSlot[cacheSlot] = (aCacheNextSlot[cacheSlot] + 1) % aCacheOwners[cacheSlot].length;
   }
   
   /**
    * Reads numPalettes and numModules, so it must run after load. Existing arrays are kept, and
    * each missing palette gets a [numModules][4] array that drawModule fills later.
    */
   public final void setCacheSlot(final int cacheSlot) {
      if (aImageCache == null) {
         aImageCache = new Image[numPalettes][][];
      }
      for (int i = 0; i < numPalettes; ++i) {
         if (aImageCache[i] == null) {
            aImageCache[i] = new Image[numModules][4];
         }
      }
      this.cacheSlot = cacheSlot;
   }
   
   /**
    * Writes big-endian at the static cursor pngPos and moves it on by 4, as PNG lengths and
    * checksums require.
    */
   private static void writeInt(final byte[] data, final int value) {
      data[pngPos++] = (byte)((value >> 24) & 0xFF);
      data[pngPos++] = (byte)((value >> 16) & 0xFF);
      data[pngPos++] = (byte)((value >> 8) & 0xFF);
      data[pngPos++] = (byte)(value & 0xFF);
   }
   
   private static int[] crcTable;
   
   /**
    * Builds, on first use, the 256-entry lookup table for the byte-at-a-time CRC applied to every
    * PNG chunk.
    */
   private static void initCrcTable() {
      TextRenderer.crcTable = new int[256];
      for (int n = 0; n < 256; ++n) {
         int c = n;
         for (int k = 0; k < 8; ++k) {
            if ((c & 0x1) == 0x1) {
               c = (int)(3988292384L ^ (c >>> 1));
            }
            else {
               c >>>= 1;
            }
         }
         TextRenderer.crcTable[n] = c;
      }
   }
   
   /**
    * Starts from all ones and handles one byte per table lookup; finishCrc inverts the result to
    * give the chunk CRC.
    */
   private static int crc32(final byte[] data, final int offset, final int len) {
      int crc = -1;
      if (TextRenderer.crcTable == null) {
         initCrcTable();
      }
      for (int n = offset; n < len + offset; ++n) {
         crc = TextRenderer.crcTable[(crc ^ data[n]) & 0xFF] ^ crc >>> 8;
      }
      return crc;
   }
   
   private static int finishCrc(final byte[] data, final int offset, final int len) {
      return ~crc32(data, offset, len);
   }
   
   /**
    * Computes Adler-32 as zlib defines it, started at 1 by the caller: s1 sums the bytes and s2
    * sums s1, both taken modulo 65521 after each byte. The result puts s2 in the high 16 bits and
    * s1 in the low 16.
    */
   private static long adler32(long adler, final byte[] buf, int index, int len) {
      long s1 = adler & 0xFFFFL;
      long s2 = adler >> 16 & 0xFFFFL;
      while (len-- > 0) {
         s1 += (buf[index++] & 0xFF);
         s2 += s1;
         s1 %= 65521L;
         s2 %= 65521L;
      }
      return s2 << 16 | s1;
   }
   
   /**
    * Draws page 0 with 195 lines per page, wrapped to the width, and returns the page count.
    */
   final int drawWrapped(final Graphics g, final String text, final int x, final int y, final int width, final int anchor) {
      return drawPaged(g, text, x, y, width, 0, 195, anchor);
   }
   
   /**
    * A negative page, or a width of zero or less, draws nothing and returns 0; a negative page
    * size counts as 0.
    */
   final int drawPaged(final Graphics g, final String text, final int x0, int y0, final int width, final int iPage, final int linesPerPage, final int anchor) {
      if (iPage < 0) {
         return 0;
      }
      if (width <= 0) {
         return 0;
      }
      int lines_per_page = linesPerPage;
      if (lines_per_page < 0) {
         lines_per_page = 0;
      }
      // Lines wrap 4 pixels inside the given width.
      final int clipped_width = width - 4;
      int length = 0;
      int lines = 0;
      final int text_len = text.length();
      
      final int lines_max = 100;
      // Each entry is the index where a line ends, at a space, a newline or the end of the text;
      // the next line starts one past it, which drops that character.
      final int[] arrayWordsEndIndices = new int[lines_max];
      int wordStart = 0;
      for (int char_i = 0; char_i < text_len; ++char_i) {
         // A word is measured from the previous break character up to the current space, so its
         // width includes the leading space. If the running width would pass clipped_width, the
         // line ends before the word and the word starts the next line.
         if (text.charAt(char_i) == ' ' || char_i == text_len - 1) {
            textStart = wordStart;
            textEnd = (char_i == text_len - 1) ? (char_i + 1) : char_i;
            measureText(text);
            if ((length += textWidth) > clipped_width) {
               arrayWordsEndIndices[lines++] = wordStart;
               length = textWidth;
            }
            wordStart = char_i;
         }
         // A newline ends the current line, first breaking before the last word if that word does
         // not fit, and resets the running width.
         if (text.charAt(char_i) == '\n') {
            textStart = wordStart;
            textEnd = char_i + 1;
            measureText(text);
            if (length + textWidth > clipped_width) {
               arrayWordsEndIndices[lines++] = wordStart;
            }
            arrayWordsEndIndices[lines++] = char_i;
            length = 0;
            wordStart = char_i;
         }
      }
      // The last line always ends at the end of the text, so lines is at least 1.
      arrayWordsEndIndices[lines++] = text_len;
      
      final int line_height = (aModulesHeight[0] & 0xFF) + lineSpacing;
      // textHeight holds the full wrapped height, so vertical anchoring covers all pages, not just
      // the page drawn.
      textHeight = line_height * lines;
      
      // Pages round up: 7 lines at 3 per page give (7-1)/3+1 = 3 pages.
      final int pages = (lines_per_page == 0) ? 1 : (lines - 1) / lines_per_page + 1;
      int line_start = 0;
      if ((anchor & 0x20) != 0x0) {
         y0 -= textHeight;
      }
      else if ((anchor & 0x2) != 0x0) {
         y0 -= textHeight >> 1;
      }
      // With a page size of 0 the whole text is drawn in one call without wrapping; only newlines
      // split it.
      if (lines_per_page == 0) {
         // anchor & 0xD keeps HCENTER, LEFT and RIGHT and drops the vertical bits, because y0
         // already carries the vertical anchoring.
         drawString(g, text, x0, y0, anchor & 0xD);
      }
      else {
         line_start = lines_per_page * iPage;
         final int line_end = (lines_per_page * (iPage + 1) < lines) ? (lines_per_page * (iPage + 1)) : lines;
         for (int line = line_start; line < line_end; ++line) {
            textStart = ((line > 0) ? (arrayWordsEndIndices[line - 1] + 1) : 0);
            textEnd = arrayWordsEndIndices[line];
            drawString(g, text, x0, y0 + (line % lines_per_page) * line_height, anchor & 0xD);
         }
      }
      // Reset so later measureText and drawString calls cover whole strings again.
      textStart = -1;
      textEnd = -1;
      return pages;
   }
   
   /**
    * Splits only at newlines, without wrapping, and passes the full anchor to each line. For
    * bottom anchoring the block moves up by (lines-1) line heights: 3 lines of height 12 start at
    * y0-24, so the last line sits at y0. Vertical centering moves the block half as far.
    */
   final void drawMultiline(final Graphics g, final String text, final int x0, int y0, final int anchor) {
      int lines = 0;
      final int text_len = text.length();
      
      final int lines_max = 100;
      final int[] arrayLinesEndIndices = new int[lines_max];
      for (int char_i = 0; char_i < text_len; ++char_i) {
         if (text.charAt(char_i) != '\n') {
            continue;
         }
         arrayLinesEndIndices[lines++] = char_i;
      }
      arrayLinesEndIndices[lines++] = text_len;
      
      final int line_height = lineSpacing + (aModulesHeight[0] & 0xFF);
      if ((anchor & 0x20) != 0x0) {
         y0 -= line_height * (lines - 1);
      }
      else if ((anchor & 0x2) != 0x0) {
         y0 -= line_height * (lines - 1) >> 1;
      }
      final int line_start = 0;
      for (int line = line_start; line < line_start + lines; ++line) {
         textStart = ((line > line_start) ? (arrayLinesEndIndices[line - 1] + 1) : line_start);
         textEnd = arrayLinesEndIndices[line];
         drawString(g, text, x0, y0 + line * line_height, anchor);
      }
      textStart = -1;
      textEnd = -1;
   }
   
   /**
    * Measures text that can switch fonts. It starts with p[0]; '`' plus a digit k selects this
    * renderer for 0 and p[k-1] otherwise, with k clamped to 0 to p.length. '~' plus a digit sets
    * the current font's palette. It ignores textStart and textEnd, and a null array leaves the
    * results unchanged.
    */
   final void prepareText(final TextRenderer[] p, final String text) {
      if (p == null) {
         return;
      }
      TextRenderer font = p[0];
      
      textWidth = 0;
      textHeight = (font.aModulesHeight[0] & 0xFF);
      
      int length = 0;
      for (int i = 0; i < text.length(); ++i) {
         int c = text.charAt(i);
         if (c == 126) { // '~'
            ++i;
            font.currentPalette = text.charAt(i) - '0';
            continue;
         }
         if (c == 96) { // '`'
            ++i;
            int iFont = text.charAt(i) - '0';
            if (iFont < 0) {
               iFont = 0;
            }
            if (iFont > p.length) {
               iFont = p.length;
            }
            if (iFont == 0) {
               font = this;
            }
            else {
               font = p[iFont - 1];
            }
            continue;
         }
         // Printable characters map through the current font's charMap; control characters other
         // than space and newline are used as part indices unchanged.
         if (c > 32) {
            c = font.charMap[c] & 0xFF;
         }
         else if (c == 32) { // ' '
            length += (font.aModulesWidth[0] & 0xFF) / 2 + BlackjackTable.readShort(font.aModulesData, 1);
            if (font == GameCanvas.secondaryFont) {
               continue;
            }
            --length;
            continue;
         }
         else {
            if (c == 10) { // '\n'
               if (length > textWidth) {
                  textWidth = length;
               }
               length = 0;
               // Each newline adds the spacing and line height of the font active at that point.
               textHeight += font.lineSpacing + (font.aModulesHeight[0] & 0xFF);
               continue;
            }
         }
         final int aPart_m = font.aModulesData[c * 6] & 0xFF;
         length += (font.aModulesWidth[aPart_m] & 0xFF) - BlackjackTable.readShort(font.aModulesData, c * 6 + 1) + BlackjackTable.readShort(font.aModulesData, 1);
         if (font == GameCanvas.secondaryFont) {
            continue;
         }
         --length;
      }
      if (length > textWidth) {
         textWidth = length;
      }
      // The trailing spacing removed here belongs to the font active at the end of the text.
      if (textWidth > 0) {
         textWidth -= BlackjackTable.readShort(font.aModulesData, 1);
      }
   }
}
