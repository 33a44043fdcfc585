/*
 * Loads a tile map and its layers from a binary resource, draws the visible part each frame, and
 * answers movement queries against the map's block grid. loadMap first fills the shared static
 * animations, then loadMapFile parses the header and each layer with one reader per layer type,
 * loadTileImages cuts the tile strip, and findBaseLayer picks the grid that paint and centerCamera
 * measure against. paint culls tiles to the 240×320 view at cameraX/cameraY, then draws trigger
 * arrows, decoration layers, entities in depth order and effect layers. A second view of 12-pixel
 * cells, drawn by paintTileView, shows the block grid with trigger markers and the hero, scrolled
 * through targetX/targetY by scrollCamera and clampCamera. The movement checks read the type-2
 * layer's blockGrid, bounded by the type-0 layer's size.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MapRenderer {
   /**
    * Single shared renderer, created by getInstance on first use and returned on every later call.
    */
   private static MapRenderer instance = null;
   public static short mapId = 0;
   public static short mapRows;
   public static short mapCols;
   /**
    * Tile size in pixels: 24 until loadMapFile overwrites both with the values in the map header,
    * and every pixel-to-tile conversion divides by them.
    */
   public static short tileWidth = 24;
   public static short tileHeight = 24;
   /**
    * Recomputed on every paint call; when true, MenuScreen.nightImage is stacked down the screen
    * between the entity layer and layers[3].
    */
   public static boolean showOverlay = false;
   private short frameCount;
   private short[] frameIds;
   private short tileCount;
   private short[] tileIds;
   private short layerCount;
   private MapRenderer.Layer[] layers;
   private Image[] tileImages;
   /**
    * Images for static cells, keyed by file name only and emptied at the start of each
    * loadMapFile, so every cell of a map that names the same index shares one loaded image.
    */
   private Hashtable imageCache = new Hashtable();
   /**
    * Folder prefix for cell images; loadMap must set it before loadMapFile, because readAnimLayer
    * builds image paths from it while parsing.
    */
   private String mapPath;
   /**
    * Field 1 of the map's string record as an int, -1 until the first loadMap; paint uses the
    * value 1 to pick a background colour.
    */
   public static int mapType = -1;
   /**
    * Trigger arrow cursors, one per trigger type in paint, created on first use; being static,
    * they keep the animation bound at their creation for all later maps.
    */
   private static AnimationCursor arrowCursorA = null;
   private static AnimationCursor arrowCursorB = null;
   private static AnimationCursor arrowCursorC = null;
   private static AnimationCursor arrowCursorD = null;
   private CartoonData arrowAnim;
   private EffectLayer particlesA;
   private EffectLayer particlesB;
   private EffectLayer particlesC;
   /**
    * Decoration animations shared by all maps; loadMap loads each only while it is still null, and
    * readAnimLayer hands them to cells by animId and map id.
    */
   private static CartoonData waveAnim;
   private static CartoonData waterGrassAnim;
   private static CartoonData bubbleAnim;
   private static CartoonData flowerAnim;
   private static CartoonData flower2Anim;
   private static CartoonData blossomAnim;
   private static CartoonData butterflyAnim;
   private static CartoonData punchAnim;
   private static CartoonData tabletAnim;
   private static CartoonData nextArrowAnim;
   private static CartoonData xiayiAnim;
   /**
    * World-pixel size of the main view, used for tile culling and the clip in paint and for the
    * camera limits in centerCamera.
    */
   private static short viewWidth = 240;
   private static short viewHeight = 320;
   /**
    * World pixel at the top-left of the main view; every tile and cell draw subtracts it from
    * world positions.
    */
   public static int cameraX;
   public static int cameraY;
   /**
    * First type-0 layer of the current map; paint culls against its rows and cols and centerCamera
    * clamps against its pixel size.
    */
   private static MapRenderer.Layer baseLayer;
   /**
    * Scratch loop state shared by paint and paintTileView; each of them resets what it uses before
    * its loops.
    */
   private int curTile = 0;
   private int colIndex = 0;
   private int rowIndex = 0;
   private int firstCol = 0;
   private int lastCol = 0;
   private int firstRow = 0;
   private int lastRow = 0;
   /**
    * Screen rectangle of the tile view, centred by paintTileView; the frame and hero marker are
    * placed relative to it.
    */
   private int clipX = 0;
   private int clipY = 0;
   private int clipW = 0;
   private int clipH = 0;
   /**
    * Focus point of the tile view in 12-pixel-cell coordinates; scrollCamera moves and bounds it,
    * and clampCamera turns it into scrollX/scrollY, the view's top-left scroll offset.
    */
   public int targetX;
   public int targetY;
   private int scrollX;
   private int scrollY;
   /**
    * Tile-view viewport in pixels; 192×240 is 16×20 cells of 12 pixels, and clampCamera shrinks it
    * for smaller grids.
    */
   private int viewPixelW = 192;
   private int viewPixelH = 240;

   public static MapRenderer getInstance() {
      if(instance == null) {
         instance = new MapRenderer();
      }

      return instance;
   }

   public final void loadMap(short index) {
      // Field 1 of the map's string record serves both as mapType and as the folder suffix below,
      // so it must be numeric or parseInt throws before anything loads.
      mapType = Integer.parseInt(GameData.getMapStrings(index)[1]);
      // The shared animations must exist before loadMapFile, because readAnimLayer copies
      // references to them into cells while parsing.
      if(xiayiAnim == null) {
         xiayiAnim = CartoonData.loadAnimation("/ani/xiayi.ani");
      }

      if(nextArrowAnim == null) {
         nextArrowAnim = CartoonData.loadAnimation("/ani/yijiejiantou.ani");
      }

      if(tabletAnim == null) {
         tabletAnim = CartoonData.loadAnimation("/ani/cunpan.ani");
      }

      if(punchAnim == null) {
         punchAnim = CartoonData.loadAnimation("/ani/boxxing.ani");
      }

      if(butterflyAnim == null) {
         butterflyAnim = CartoonData.loadAnimation("/ani/hudie.ani");
      }

      if(flower2Anim == null) {
         flower2Anim = CartoonData.loadAnimation("/ani/hehua2.ani");
      }

      if(flowerAnim == null) {
         flowerAnim = CartoonData.loadAnimation("/ani/hehua.ani");
      }

      if(blossomAnim == null) {
         blossomAnim = CartoonData.loadAnimation("/ani/hua.ani");
      }

      if(waveAnim == null) {
         waveAnim = CartoonData.loadAnimation("/ani/pubu.ani");
      }

      if(waterGrassAnim == null) {
         waterGrassAnim = CartoonData.loadAnimation("/ani/shuicao.ani");
      }

      if(bubbleAnim == null) {
         bubbleAnim = CartoonData.loadAnimation("/ani/shuipao.ani");
      }

      // Order matters: mapPath is set before parsing, the header sets tileWidth before the strip
      // is cut, and the base layer is chosen only once the layers exist.
      this.mapPath = "/map_" + GameData.getMapStrings(index)[1];
      this.loadMapFile("/" + GameData.getMapStrings(index)[2]);

      System.out.println("goodsManager.geiMapIms(index)[goodsManager.map_bigIndex]" + GameData.getMapStrings(index)[1]);
      this.loadTileImages("/map_" + GameData.getMapStrings(index)[1] + "/dist.gxz");
      // If the new map has no type-0 layer, baseLayer keeps the previous map's layer.
      this.findBaseLayer();
   }

   /**
    * Cuts a single-row strip into tiles of the current tileWidth×tileHeight, so tileImages[i] is
    * the i-th tile from the left, matching tileGrid values after their minus-one shift. Example: a
    * 240-pixel-wide strip with 24-pixel tiles gives 10 tiles, and a 250-pixel strip also gives 10,
    * with the last 10 pixels ignored.
    */
   private void loadTileImages(String name) {
      System.out.println("name------------>" + name);
      Image src = DrawUtil.loadImage(name);
      this.tileImages = null;
      int count = src.getWidth() / tileWidth;
      this.tileImages = new Image[count];

      for(int i = 0; i < count; ++i) {
         this.tileImages[i] = Image.createImage(src, i * tileWidth, 0, tileWidth, tileHeight, 0);
      }

   }

   /**
    * Parses the binary map in a fixed order: a skipped UTF string, rows, cols, tile width and
    * height, one skipped short, a frame-id list and a tile-id list each led by its count, then a
    * layer count and, per layer, a type byte followed by that type's body. Nothing marks where a
    * section ends, so every reader must consume exactly its own fields. An exception is printed
    * and stops parsing, leaving the remaining entries of layers null.
    */
   private void loadMapFile(String name) {
      System.out.println("" + name);
      this.frameIds = null;
      this.tileIds = null;
      this.layers = null;
      // Clearing here drops the previous map's images, whose folder can differ even when the file
      // names are the same.
      this.imageCache.clear();
      InputStream inputStream = MapRenderer.class.getResourceAsStream(name);
      DataInputStream dis = new DataInputStream(inputStream);

      try {
         dis.readUTF();
         mapRows = dis.readShort();
         mapCols = dis.readShort();
         tileWidth = dis.readShort();
         tileHeight = dis.readShort();
         dis.readShort();
         this.frameCount = dis.readShort();
         this.frameIds = new short[this.frameCount];

         for(int i = 0; i < this.frameCount; ++i) {
            this.frameIds[i] = dis.readShort();
         }

         this.tileCount = dis.readShort();
         this.tileIds = new short[this.tileCount];

         for(int i = 0; i < this.tileCount; ++i) {
            this.tileIds[i] = dis.readShort();
         }

         this.layerCount = dis.readShort();
         this.layers = new MapRenderer.Layer[this.layerCount];

         for(int i = 0; i < this.layerCount; ++i) {
            this.layers[i] = new MapRenderer.Layer();
            this.layers[i].type = dis.readByte();
            // Type 0 is the tile grid, 1 decoration cells, 2 the block grid and 3 sprite records;
            // any other type value reads no body for that layer.
            switch(this.layers[i].type) {
            case 0:
               readTileLayer(dis, this.layers[i]);
               break;
            case 1:
               this.readAnimLayer(dis, this.layers[i]);
               break;
            case 2:
               readBlockLayer(dis, this.layers[i]);
               break;
            case 3:
               readSpriteLayer(dis, this.layers[i]);
            }
         }

         dis.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws one frame back to front: background fill, an optional effect layer, the visible tiles
    * of baseLayer, trigger arrows, decoration layer 1, layer 2 merged with the entities, the
    * optional overlay, layer 3, then the effects chosen by the current map id. It takes layers[1],
    * layers[2] and layers[3] by index, so a map file is expected to put its cell layers at those
    * positions.
    */
   public final void paint(Graphics g) {
      if(this.arrowAnim == null) {
         this.arrowAnim = CartoonData.loadAnimation("/ani/jiantou0.ani");
      }

      if(mapType == 1) {
         g.setColor(7391472);
      }

      if(MainCanvas.currentMapId == 34) {
         g.setColor(1974594);
      }

      // The whole screen is cleared before the tiles, so cells whose tile value is -1 show this
      // fill.
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      if(MainCanvas.currentMapId == 1 || MainCanvas.currentMapId == 2) {
         // Effect layers are created on first use and kept, so their state carries over between
         // frames.
         if(this.particlesA == null) {
            this.particlesA = new EffectLayer(4, 20);
         }

         this.particlesA.paint(g);
      }

      // Visible tile range by integer division. Example: cameraX 50 with 24-pixel tiles gives
      // firstCol 2, lastCol (50+240)/24 = 12 and baseX 48-50 = -2, so the first visible column
      // starts 2 pixels off-screen.
      this.firstCol = cameraX / tileWidth;
      this.lastCol = (cameraX + viewWidth) / tileWidth;
      this.firstRow = cameraY / tileHeight;
      this.lastRow = (cameraY + viewHeight) / tileHeight;
      // baseX and baseY are the screen offset of the first visible tile; they are computed before
      // the clamps below, which only bound the indices to the grid.
      int baseX = this.firstCol * tileWidth - cameraX;
      int baseY = this.firstRow * tileHeight - cameraY;
      if(this.firstCol < 0) {
         this.firstCol = 0;
      }

      if(this.lastCol >= baseLayer.cols) {
         this.lastCol = baseLayer.cols - 1;
      }

      if(this.firstRow < 0) {
         this.firstRow = 0;
      }

      if(this.lastRow >= baseLayer.rows) {
         this.lastRow = baseLayer.rows - 1;
      }

      this.colIndex = 0;
      this.rowIndex = 0;

      for(int i = this.firstRow; i <= this.lastRow; ++i) {
         this.colIndex = 0;

         for(int j = this.firstCol; j <= this.lastCol; ++j) {
            // Values are stored one less than in the file, so -1 is an empty cell and is skipped;
            // flipGrid 0 to 3 selects plain, mirrored, mirrored-and-rotated or rotated drawing,
            // and any other flip value draws nothing.
            this.curTile = (short)baseLayer.tileGrid[i][j];
            if(this.curTile >= 0) {
               switch(baseLayer.flipGrid[i][j]) {
               case 0:
                  g.drawImage(this.tileImages[this.curTile], baseX + this.colIndex * tileWidth, baseY + this.rowIndex * tileHeight, 0);
                  break;
               case 1:
                  DrawUtil.drawTransformed(g, this.tileImages[this.curTile], baseX + this.colIndex * tileWidth, baseY + this.rowIndex * tileHeight, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_MIRROR);
                  break;
               case 2:
                  DrawUtil.drawTransformed(g, this.tileImages[this.curTile], baseX + this.colIndex * tileWidth, baseY + this.rowIndex * tileHeight, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_MIRROR_ROT180);
                  break;
               case 3:
                  DrawUtil.drawTransformed(g, this.tileImages[this.curTile], baseX + this.colIndex * tileWidth, baseY + this.rowIndex * tileHeight, Graphics.LEFT | Graphics.TOP, Sprite.TRANS_ROT180);
               }
            }

            ++this.colIndex;
         }

         ++this.rowIndex;
      }

      // From here on, drawing is clipped to the 240×320 view.
      g.setClip(0, 0, viewWidth, viewHeight);
      int xA;
      // Each trigger row gives a tile position in columns 3 and 4, turned into pixels with a fixed
      // 24 rather than tileWidth, and a type in column 11 that picks one of four arrow cursors and
      // its pixel offset; other types draw no arrow. Rows are visited from last to first.
      if(MainCanvas.instance.triggerTable != null) {
         for(int k = MainCanvas.instance.triggerTable.length - 1; k >= 0; --k) {
            xA = MainCanvas.instance.triggerTable[k][3] * 24 - cameraX;
            int y = MainCanvas.instance.triggerTable[k][4] * 24 - cameraY;
            switch(MainCanvas.instance.triggerTable[k][11]) {
            case 0:
               // Types 0 and 2 use animation sequence 0 and types 1 and 3 use sequence 1; the
               // three boolean arguments to draw differ per type and are passed through unchanged.
               if(arrowCursorA == null) {
                  arrowCursorA = new AnimationCursor();
                  arrowCursorA.animation = this.arrowAnim;
                  arrowCursorA.setSequence((short)0);
               }

               arrowCursorA.draw(g, xA + 12, y + 12, false, true, false);
               break;
            case 1:
               if(arrowCursorD == null) {
                  arrowCursorD = new AnimationCursor();
                  arrowCursorD.animation = this.arrowAnim;
                  arrowCursorD.setSequence((short)1);
               }

               arrowCursorD.draw(g, xA - 12, y - 12, true, false, false);
               break;
            case 2:
               if(arrowCursorB == null) {
                  arrowCursorB = new AnimationCursor();
                  arrowCursorB.animation = this.arrowAnim;
                  arrowCursorB.setSequence((short)0);
               }

               arrowCursorB.draw(g, xA + 12, y, false, false, false);
               break;
            case 3:
               if(arrowCursorC == null) {
                  arrowCursorC = new AnimationCursor();
                  arrowCursorC.animation = this.arrowAnim;
                  arrowCursorC.setSequence((short)1);
               }

               arrowCursorC.draw(g, xA + 24, y - 12, false, false, false);
            }
         }
      }

      drawLayer(g, layers[1]);
      drawLayerWithEntities(g, layers[2]);
      // Reset every frame, so the overlay shows only while a condition below holds: map 4 with
      // event flag 0 between 51 and 57, or map 34.
      showOverlay = false;
      if(MainCanvas.instance.eventFlags[0] >= 51 && MainCanvas.instance.eventFlags[0] <= 57 && MainCanvas.currentMapId == 4) {
         showOverlay = true;
      }

      if(MainCanvas.currentMapId == 34) {
         showOverlay = true;
      }

      if(showOverlay) {
         // The overlay image is stacked 8 times from the top of the screen, so the covered height
         // is 8 image heights.
         for(xA = 0; xA < 8; ++xA) {
            g.drawImage(MenuScreen.nightImage, 0, xA * MenuScreen.nightImage.getHeight(), 0);
         }
      }

      drawLayer(g, layers[3]);
      // Maps 6 to 11 get one effect layer and maps 3 and 12 another, each created once and drawn
      // above layer 3.
      if(MainCanvas.currentMapId >= 6 && MainCanvas.currentMapId <= 11) {
         if(this.particlesB == null) {
            this.particlesB = new EffectLayer(1, 20);
         }

         this.particlesB.paint(g);
      }

      if(MainCanvas.currentMapId == 3 || MainCanvas.currentMapId == 12) {
         if(this.particlesC == null) {
            this.particlesC = new EffectLayer(7, 5);
         }

         this.particlesC.paint(g);
      }

   }

   /**
    * Reads rows and cols, skips two shorts, then for each cell in row-major order a short tile
    * number and a flip byte. Tile numbers are shifted down by one, so a file value of 0 becomes -1
    * (no tile) and 1 selects tileImages[0].
    */
   private static void readTileLayer(DataInputStream dis, MapRenderer.Layer layer) {
      try {
         layer.rows = dis.readShort();
         layer.cols = dis.readShort();
         dis.readShort();
         dis.readShort();
         layer.tileGrid = new int[layer.rows][layer.cols];
         layer.flipGrid = new int[layer.rows][layer.cols];

         for(int i = 0; i < layer.rows; ++i) {
            for(int j = 0; j < layer.cols; ++j) {
               layer.tileGrid[i][j] = dis.readShort() - 1;
               layer.flipGrid[i][j] = dis.readByte();
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Reads a count of decoration cells, each starting with a kind short. Kind 0 is a static image
    * named by its index and loaded through the cache; any other kind reads an animation id and
    * start step and picks a shared animation by MainCanvas.currentMapId and that id, so
    * currentMapId must already name the map being loaded. Every kind then ends with mode, posX and
    * posY.
    */
   private void readAnimLayer(DataInputStream dis, MapRenderer.Layer layer) {
      try {
         layer.cellCount = dis.readShort();
         System.out.println("" + layer.cellCount);
         layer.cells = new MapRenderer.Cell[layer.cellCount];

         for(int i = 0; i < layer.cellCount; ++i) {
            layer.cells[i] = new MapRenderer.Cell();
            layer.cells[i].kind = dis.readShort();
            if(layer.cells[i].kind == 0) {
               layer.cells[i].imageIndex = dis.readShort();
               // Example: imageIndex 7 with mapPath "/map_3" loads "/map_3/7.gxz", and later cells
               // with index 7 reuse it.
               layer.cells[i].image = this.getCachedImage(this.mapPath, layer.cells[i].imageIndex + ".gxz");
            } else {
               layer.cells[i].animId = dis.readShort();
               layer.cells[i].animStep = dis.readShort();
               CartoonData template = null;
               // A map id or animId with no matching case leaves template null, and the player is
               // still created from it.
               switch(MainCanvas.currentMapId) {
               case 0:
                  switch(layer.cells[i].animId) {
                  case 0:
                     template = waterGrassAnim;
                     break;
                  case 1:
                     template = bubbleAnim;
                     break;
                  case 2:
                     template = punchAnim;
                  }
                  break;
               case 1:
               case 34:
                  switch(layer.cells[i].animId) {
                  case 1:
                     template = waveAnim;
                     break;
                  case 2:
                     template = butterflyAnim;
                     break;
                  case 3:
                     template = flowerAnim;
                     break;
                  case 4:
                     template = blossomAnim;
                     break;
                  case 5:
                     template = xiayiAnim;
                  }
                  break;
               case 2:
                  switch(layer.cells[i].animId) {
                  case 1:
                     template = waveAnim;
                     break;
                  case 2:
                     template = butterflyAnim;
                     break;
                  case 3:
                     template = flowerAnim;
                     break;
                  case 4:
                     template = blossomAnim;
                     break;
                  case 5:
                     template = nextArrowAnim;
                  }
                  break;
               case 3:
               case 4:
               case 5:
                  switch(layer.cells[i].animId) {
                  case 1:
                     template = flower2Anim;
                     break;
                  case 2:
                     template = blossomAnim;
                     break;
                  case 3:
                     template = butterflyAnim;
                     break;
                  case 4:
                     template = waveAnim;
                     break;
                  case 5:
                     template = flowerAnim;
                     break;
                  case 6:
                     template = tabletAnim;
                  }
                  break;
               case 6:
                  switch(layer.cells[i].animId) {
                  case 1:
                     template = flower2Anim;
                     break;
                  case 2:
                     template = blossomAnim;
                     break;
                  case 3:
                     template = butterflyAnim;
                     break;
                  case 4:
                     template = waveAnim;
                     break;
                  case 5:
                     template = flowerAnim;
                     break;
                  case 6:
                     template = tabletAnim;
                     break;
                  case 7:
                     template = nextArrowAnim;
                  }
                  break;
               case 9:
               case 36:
                  switch(layer.cells[i].animId) {
                  case 6:
                     template = tabletAnim;
                     break;
                  case 7:
                     template = nextArrowAnim;
                  }
                  break;
               case 11:
                  switch(layer.cells[i].animId) {
                  case 5:
                     template = nextArrowAnim;
                     break;
                  case 6:
                     template = tabletAnim;
                  }
               }

               layer.cells[i].anim = template;
               layer.cells[i].player = new CartoonPlayer(layer.cells[i].anim);
               // The player starts on the animStep read from the file.
               layer.cells[i].player.setAnimation(layer.cells[i].animStep);
            }

            layer.cells[i].mode = dis.readShort();
            layer.cells[i].posX = dis.readShort();
            layer.cells[i].posY = dis.readShort();
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // Loads an image from the map folder once and reuses it afterwards.
   private Image getCachedImage(String dir, String name) {
      Image image;
      if(this.imageCache.containsKey(name)) {
         image = (Image)this.imageCache.get(name);
      } else {
         image = DrawUtil.loadImage(dir + "/" + name);
         this.imageCache.put(name, image);
      }

      return image;
   }

   /**
    * Draws the cells in stored order with no culling; a layer that has no cells, such as a tile
    * layer, draws nothing because cellCount stays 0.
    */
   private void drawLayer(Graphics g, MapRenderer.Layer layer) {
      for(short i = 0; i < layer.cellCount; ++i) {
         drawCell(g, layer.cells[i]);
      }

   }

   /**
    * Static cells are anchored at their bottom-left corner, so posY is the cell's bottom edge in
    * world pixels; mode picks the same four transforms as tile flips, and other modes draw
    * nothing. Animated cells pass mode and MainCanvas.menuOpen to their player.
    */
   private static void drawCell(Graphics g, MapRenderer.Cell cell) {
      if(cell.kind == 0) {
         switch(cell.mode) {
         case 0:
            g.drawImage(cell.image, cell.posX - cameraX, cell.posY - cameraY, Graphics.LEFT | Graphics.BOTTOM);
            break;
         case 1:
            DrawUtil.drawTransformed(g, cell.image, cell.posX - cameraX, cell.posY - cameraY, Graphics.LEFT | Graphics.BOTTOM, Sprite.TRANS_MIRROR);
            break;
         case 2:
            DrawUtil.drawTransformed(g, cell.image, cell.posX - cameraX, cell.posY - cameraY, Graphics.LEFT | Graphics.BOTTOM, Sprite.TRANS_MIRROR_ROT180);
            break;
         case 3:
            DrawUtil.drawTransformed(g, cell.image, cell.posX - cameraX, cell.posY - cameraY, Graphics.LEFT | Graphics.BOTTOM, Sprite.TRANS_ROT180);
         }
      } else {
         cell.player.drawAt(g, cell.posX - cameraX, cell.posY - cameraY, cell.mode, MainCanvas.menuOpen);
      }

   }

   /**
    * Reads rows and cols, skips four shorts, then one short per cell in row-major order.
    */
   private static void readBlockLayer(DataInputStream dis, MapRenderer.Layer layer) {
      try {
         layer.rows = dis.readShort();
         layer.cols = dis.readShort();
         dis.readShort();
         dis.readShort();
         dis.readShort();
         dis.readShort();
         layer.blockGrid = new int[layer.rows][layer.cols];

         for(int i = 0; i < layer.rows; ++i) {
            for(int j = 0; j < layer.cols; ++j) {
               // Block values are stored minus one as well, so a file value of 1 becomes 0, and
               // isPassableAt and hasTileAt treat 0 as no block.
               layer.blockGrid[i][j] = dis.readShort() - 1;
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Each record is a sprite id and a flag. With the flag set, a frame count follows and then four
    * shorts per frame, stored after the id and count; otherwise one short is read and dropped and
    * the record holds only the id and 0. Example: a count of 3 makes an array of 2 + 3*4 = 14
    * ints.
    */
   private static void readSpriteLayer(DataInputStream dis, MapRenderer.Layer layer) {
      try {
         layer.cellCount = dis.readShort();
         layer.spriteGrid = new int[layer.cellCount][];

         for(int i = 0; i < layer.cellCount; ++i) {
            short spriteId = dis.readShort();
            boolean hasExtra = dis.readBoolean();
            if(hasExtra) {
               short frameCount = dis.readShort();
               layer.spriteGrid[i] = new int[2 + (frameCount << 2)];
               layer.spriteGrid[i][0] = spriteId;
               layer.spriteGrid[i][1] = frameCount;

               for(int j = 2; j < 2 + (frameCount << 2); j += 4) {
                  layer.spriteGrid[i][j] = dis.readShort();
                  layer.spriteGrid[i][j + 1] = dis.readShort();
                  layer.spriteGrid[i][j + 2] = dis.readShort();
                  layer.spriteGrid[i][j + 3] = dis.readShort();
               }
            } else {
               dis.readShort();
               layer.spriteGrid[i] = new int[2];
               layer.spriteGrid[i][0] = spriteId;
               layer.spriteGrid[i][1] = 0;
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public static MapRenderer.Layer getBaseLayer() {
      return baseLayer;
   }

   /**
    * Takes the first type-0 layer, while getLayer returns the last layer of a type, so the two
    * agree only when a map has a single type-0 layer.
    */
   private void findBaseLayer() {
      for(int i = 0; i < this.layerCount; ++i) {
         if(this.layers[i].type == 0) {
            baseLayer = this.layers[i];
            break;
         }
      }

   }

   /**
    * Linear scan over all layers that keeps the last match and returns null when no layer has the
    * type.
    */
   public final MapRenderer.Layer getLayer(int type) {
      MapRenderer.Layer result = null;

      for(int i = 0; i < this.layers.length; ++i) {
         if(this.layers[i].type == type) {
            result = this.layers[i];
         }
      }

      return result;
   }

   /**
    * Centres the view on a world point, clamped to the map edges. Example with the 240-pixel view
    * and a 30-column map of 24-pixel tiles (720 pixels): worldX 100 gives 0, worldX 300 gives 180,
    * and worldX 700, past 720-120 = 600, gives 480. A map narrower than the view yields a negative
    * cameraX from the second branch.
    */
   public static void centerCamera(int worldX, int worldY) {
      if(worldX <= (viewWidth >> 1)) {
         cameraX = 0;
      } else if(worldX >= baseLayer.cols * tileWidth - (viewWidth >> 1)) {
         cameraX = baseLayer.cols * tileWidth - viewWidth;
      } else {
         cameraX = worldX - (viewWidth >> 1);
      }

      if(worldY <= (viewHeight >> 1)) {
         cameraY = 0;
      } else if(worldY >= baseLayer.rows * tileHeight - (viewHeight >> 1)) {
         cameraY = baseLayer.rows * tileHeight - viewHeight;
      } else {
         cameraY = worldY - (viewHeight >> 1);
      }

   }

   /**
    * Integer division truncates toward zero, so with 24-pixel tiles every pixel from -23 to 23
    * gives tile 0.
    */
   public static int pixelToTileX(int pixelX) {
      return pixelX / tileWidth;
   }

   public static int pixelToTileY(int pixelY) {
      return pixelY / tileHeight;
   }

   /**
    * Converts a pixel to a cell and returns true when that cell's block value is non-zero;
    * negative pixels or cells outside the type-0 layer's size return false. Bounds come from the
    * type-0 layer but the value from the type-2 layer, so both grids are expected to share a size.
    */
   public final boolean isPassableAt(int pixelX, int pixelY) {
      if(pixelX >= 0 && pixelY >= 0) {
         int row = pixelY / tileHeight;
         int col = pixelX / tileWidth;
         return col < this.getLayer(0).cols && row < this.getLayer(0).rows && col >= 0 && row >= 0?this.getLayer(2).blockGrid[row][col] != 0:false;
      } else {
         return false;
      }
   }

   /**
    * Pixel-based move check for moveState 0, 1 or 2. Example: block value 3 allows moveState 0 and
    * 2, value 1 allows 0 and 1, and any non-zero value other than -1, 1, 2, 3 and 10 refuses.
    * heroList[0]'s tileX and tileY are expected to lie inside the block grid.
    */
   public final boolean canMoveTo(int pixelX, int pixelY, int moveState) {
      if(pixelX >= 0 && pixelY >= 0) {
         int row = pixelY / tileHeight;
         int col = pixelX / tileWidth;
         if(col < this.getLayer(0).cols && row < this.getLayer(0).rows && col >= 0 && row >= 0) {
            int tile = this.getLayer(2).blockGrid[row][col];
            // The hero's current tile type also counts: tile 2 can be entered in moveState 1 only
            // if the hero is not on a type-3 tile, and in moveState 2 only if the hero is not on a
            // type-1 tile.
            int heroTile = this.getLayer(2).blockGrid[MainCanvas.heroList[0].tileY][MainCanvas.heroList[0].tileX];
            boolean canMove = false;
            // 0 means no block, so that cell is never passable; -1 and 10 can be entered in any
            // moveState.
            if(tile != 0) {
               switch(tile) {
               case -1:
               case 10:
                  canMove = true;
                  break;
               case 1:
                  switch(moveState) {
                  case 0:
                     canMove = true;
                     break;
                  case 1:
                     canMove = true;
                  }
                  break;
               case 2:
                  if(moveState == 1 && heroTile != 3) {
                     canMove = true;
                  }

                  if(moveState == 2 && heroTile != 1) {
                     canMove = true;
                  }
                  break;
               case 3:
                  switch(moveState) {
                  case 0:
                     canMove = true;
                     break;
                  case 2:
                     canMove = true;
                  }
               }

               return canMove;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * The row comes before the column in the arguments. Besides the result, this sets
    * PathFinder.nextMoveState, and that value is left unchanged when the tile type or moveState matches
    * no case.
    */
   public final boolean canPathEnter(int tileY, int tileX, int moveState) {
      if(tileX < this.getLayer(0).cols && tileY < this.getLayer(0).rows && tileX >= 0 && tileY >= 0) {
         int tile = this.getLayer(2).blockGrid[tileY][tileX];
         boolean canMove = false;
         if(tile != 0) {
            // Unlike canMoveTo, value 10 has no case here and returns false. Example: value 3 with
            // moveState 0 returns true and sets nextMoveState 2, while with moveState 1 it returns
            // false but still sets nextMoveState 1.
            switch(tile) {
            case -1:
               canMove = true;
               PathFinder.nextMoveState = 0;
               break;
            case 1:
               switch(moveState) {
               case 0:
                  canMove = true;
                  PathFinder.nextMoveState = 1;
                  break;
               case 1:
                  PathFinder.nextMoveState = 1;
                  canMove = true;
               }
               break;
            case 2:
               switch(moveState) {
               case 0:
                  PathFinder.nextMoveState = 0;
                  break;
               case 1:
                  canMove = true;
                  PathFinder.nextMoveState = 1;
                  break;
               case 2:
                  canMove = true;
                  PathFinder.nextMoveState = 2;
               }
               break;
            case 3:
               switch(moveState) {
               case 0:
                  canMove = true;
                  PathFinder.nextMoveState = 2;
                  break;
               case 1:
                  PathFinder.nextMoveState = 1;
                  break;
               case 2:
                  canMove = true;
                  PathFinder.nextMoveState = 2;
               }
            }

            return canMove;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final boolean canPassTo(int tileY, int tileX, int moveState) {
      // Cells outside the type-0 layer's size give false before the block value is read.
      if(tileX < this.getLayer(0).cols && tileY < this.getLayer(0).rows && tileX >= 0 && tileY >= 0) {
         if(moveState == 0) {
            int tile = this.getLayer(2).blockGrid[tileY][tileX];
            // Only moveState 0 can pass, and only onto tile types -1, 1 or 3.
            if(tile == -1 || tile == 1 || tile == 3) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Cells outside the grid count as empty, so in paintTileView a border cell gets no strip toward
    * the outside of the map.
    */
   private boolean hasTileAt(int tileY, int tileX) {
      if(tileX < this.getLayer(0).cols && tileY < this.getLayer(0).rows && tileX >= 0 && tileY >= 0) {
         int tile = this.getLayer(2).blockGrid[tileY][tileX];
         return tile != 0;
      } else {
         return false;
      }
   }

   /**
    * Stores value as is, without the minus-one shift applied when reading, so 0 marks no block for
    * the checks above; bounds come from the type-2 layer itself, and writes outside it are
    * ignored.
    */
   public final void setTile(int tileY, int tileX, short value) {
      if(tileX < this.getLayer(2).cols && tileY < this.getLayer(2).rows && tileX >= 0 && tileY >= 0) {
         this.getLayer(2).blockGrid[tileY][tileX] = value;
      }
   }

   /**
    * Half-open overlap test, so rectangles that only touch do not overlap. Example: (0,0,10,10)
    * and (10,0,5,5) fail at 10 < 10 and give false; any width or height of 0 or less also gives
    * false.
    */
   public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return w1 > 0 && h1 > 0 && w2 > 0 && h2 > 0?x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1:false;
   }

   /**
    * Draws the block grid as a centred area of 12-pixel cells, at most 16 by 20, then trigger
    * markers with map names, a frame, the hero marker and scroll arrows. It reads scrollX/scrollY
    * and viewPixelW/viewPixelH as last set by clampCamera, so clampCamera should run before it for
    * the current grid. The cell range uses grid's size while cell contents come from the type-2
    * layer through hasTileAt.
    */
   public final void paintTileView(Graphics g, MapRenderer.Layer grid) {
      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int cellSize = 12;
      int viewCols = 16;
      int viewRows = 20;
      if(grid.cols < viewCols) {
         viewCols = grid.cols;
      }

      if(grid.rows < viewRows) {
         viewRows = grid.rows;
      }

      int drawWidth = viewCols * cellSize;
      int drawHeight = viewRows * cellSize;
      this.clipW = drawWidth;
      this.clipH = drawHeight;
      // Example: screen width 240 and 16 columns give drawWidth 192 and clipX (240-192)/2 = 24.
      this.clipX = MainCanvas.screenWidth - drawWidth >> 1;
      this.clipY = MainCanvas.screenHeight - drawHeight >> 1;
      g.setClip(this.clipX, this.clipY, drawWidth, drawHeight);
      // Same culling as paint but in 12-pixel cells; every cell is shifted back by the scroll
      // remainder modulo 12, so partial cells at the edges move smoothly.
      this.firstCol = this.scrollX / cellSize;
      this.lastCol = (this.scrollX + this.viewPixelW) / cellSize;
      this.firstRow = this.scrollY / cellSize;
      this.lastRow = (this.scrollY + this.viewPixelH) / cellSize;
      if(this.firstCol < 0) {
         this.firstCol = 0;
      }

      if(this.lastCol >= grid.cols) {
         this.lastCol = grid.cols - 1;
      }

      if(this.firstRow < 0) {
         this.firstRow = 0;
      }

      if(this.lastRow >= grid.rows) {
         this.lastRow = grid.rows - 1;
      }

      this.colIndex = 0;
      this.rowIndex = 0;

      for(int r = this.firstRow; r <= this.lastRow; ++r) {
         this.colIndex = 0;

         for(int c = this.firstCol; c <= this.lastCol; ++c) {
            int screenX;
            int screenY;
            // Cells with a block value draw the panel image; empty cells are filled, then get a
            // 2-pixel strip or corner toward each neighbouring block cell.
            if(this.hasTileAt(r, c)) {
               screenX = this.clipX + this.colIndex * cellSize - this.scrollX % cellSize;
               screenY = this.clipY + this.rowIndex * cellSize - this.scrollY % cellSize;
               g.drawImage(MenuScreen.mapPanelBImage, screenX, screenY, 0);
            } else {
               screenX = this.clipX + this.colIndex * cellSize - this.scrollX % cellSize;
               screenY = this.clipY + this.rowIndex * cellSize - this.scrollY % cellSize;
               g.setColor(224360);
               g.fillRect(screenX, screenY, cellSize, cellSize);
               g.setColor(8411676);
               // Border strips toward neighbouring cells that have a tile
               if(this.hasTileAt(r - 1, c)) {
                  g.fillRect(screenX, screenY, cellSize, 2);
               }

               if(this.hasTileAt(r + 1, c)) {
                  g.fillRect(screenX, screenY + cellSize - 2, cellSize, 2);
               }

               if(this.hasTileAt(r, c - 1)) {
                  g.fillRect(screenX, screenY, 2, cellSize);
               }

               if(this.hasTileAt(r, c + 1)) {
                  g.fillRect(screenX + cellSize - 2, screenY, 2, cellSize);
               }

               if(this.hasTileAt(r - 1, c - 1)) {
                  g.fillRect(screenX, screenY, 2, 2);
               }

               if(this.hasTileAt(r - 1, c + 1)) {
                  g.fillRect(screenX + cellSize - 2, screenY, 2, 2);
               }

               if(this.hasTileAt(r + 1, c - 1)) {
                  g.fillRect(screenX, screenY + cellSize - 2, 2, 2);
               }

               if(this.hasTileAt(r + 1, c + 1)) {
                  g.fillRect(screenX + cellSize - 2, screenY + cellSize - 2, 2, 2);
               }
            }

            ++this.colIndex;
         }

         ++this.rowIndex;
      }

      int j;
      int cellSizeRef;
      int screenYRef;
      // Column 3 gives the marker's cell column, or column 1 when it holds -1; column 2 gives the
      // row, falling back to column 0 only in type -1. Column 11 picks the marker's rotation and
      // label placement, and column 6 names the map in the label. screenYRef holds the marker's x
      // position here.
      if(MainCanvas.instance.triggerTable != null) {
         for(j = MainCanvas.instance.triggerTable.length - 1; j >= 0; --j) {
            cellSizeRef = 12;
            screenYRef = this.clipX + MainCanvas.instance.triggerTable[j][3] * cellSizeRef + (cellSizeRef >> 1) - this.scrollX;
            if(MainCanvas.instance.triggerTable[j][3] == -1) {
               screenYRef = this.clipX + MainCanvas.instance.triggerTable[j][1] * cellSizeRef + (cellSizeRef >> 1) - this.scrollX;
            }

            switch(MainCanvas.instance.triggerTable[j][11]) {
            case -1:
               int markerY = this.clipY + MainCanvas.instance.triggerTable[j][2] * cellSizeRef + (cellSizeRef >> 2) - this.scrollY;
               if(MainCanvas.instance.triggerTable[j][2] == -1) {
                  markerY = this.clipY + MainCanvas.instance.triggerTable[j][0] * cellSizeRef + (cellSizeRef >> 2) - this.scrollY;
                  g.drawImage(MenuScreen.map08Image, screenYRef - 6, markerY + 10, 0);
                  // Labels are centred by subtracting half of length × charWidth. Example: a
                  // 4-character name with charWidth 12 starts 24 pixels left of the marker.
                  drawLabel(g, screenYRef - 6 - (MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]).length() * MainCanvas.charWidth >> 1), markerY - MainCanvas.lineHeight, MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]));
                  break;
               }

               g.drawImage(MenuScreen.map08Image, screenYRef - 12, markerY + 10, 0);
               drawLabel(g, screenYRef - 12 - (MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]).length() * MainCanvas.charWidth >> 1), markerY - MainCanvas.lineHeight, MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]));
               break;
            case 0:
               markerY = this.clipY + MainCanvas.instance.triggerTable[j][2] * cellSizeRef + (cellSizeRef >> 2) - this.scrollY;
               g.drawImage(MenuScreen.map07Image, screenYRef, markerY, 0);
               drawLabel(g, screenYRef - (MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]).length() * MainCanvas.charWidth >> 1), markerY + MenuScreen.map07Image.getHeight(), MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]));
               break;
            case 1:
               markerY = this.clipY + MainCanvas.instance.triggerTable[j][2] * cellSizeRef + (cellSizeRef >> 1) - this.scrollY;
               // Type 1 rotates the marker 90 degrees and puts the label to its left, ending 10
               // pixels before it; type 3 below rotates it 270 degrees and puts the label 10
               // pixels past its right edge.
               int labelX = this.clipX + MainCanvas.instance.triggerTable[j][3] * cellSizeRef + 8 - this.scrollX - MainCanvas.charWidth - 5;
               DrawUtil.drawTransformed(g, MenuScreen.map07Image, labelX, markerY, 0, Sprite.TRANS_ROT90);
               drawLabel(g, labelX - 10 - MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]).length() * MainCanvas.charWidth, markerY - MainCanvas.lineHeight / 2, MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]));
               break;
            case 2:
               markerY = this.clipY + MainCanvas.instance.triggerTable[j][2] * cellSizeRef + 8 - this.scrollY;
               DrawUtil.drawTransformed(g, MenuScreen.map07Image, screenYRef, markerY - 10, 0, Sprite.TRANS_MIRROR_ROT180);
               // Here the length is halved before multiplying, so odd lengths shift differently
               // from the other types. Example: 5 characters at charWidth 12 give (5>>1)*12 = 24
               // instead of 30.
               drawLabel(g, screenYRef - (MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]).length() >> 1) * MainCanvas.charWidth, markerY - 18 - MainCanvas.lineHeight, MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]));
               break;
            case 3:
               markerY = this.clipY + MainCanvas.instance.triggerTable[j][2] * cellSizeRef + (cellSizeRef >> 1) - this.scrollY;
               labelX = this.clipX + MainCanvas.instance.triggerTable[j][3] * cellSizeRef + (cellSizeRef >> 2) - this.scrollX + MainCanvas.charWidth + 5;
               DrawUtil.drawTransformed(g, MenuScreen.map07Image, labelX, markerY, 0, Sprite.TRANS_ROT270);
               drawLabel(g, labelX + MenuScreen.map07Image.getWidth() + 10, markerY - MainCanvas.charWidth / 2, MainCanvas.getMapName(MainCanvas.instance.triggerTable[j][6]));
            }
         }
      }

      // The frame takes a 4-pixel margin around the cells, then the clip is narrowed back so the
      // hero marker is cut at the cell area.
      MenuScreen.drawFrameClipped(g, this.clipX - 4, this.clipY - 4, drawWidth + 8, drawHeight + 8);
      g.setClip(this.clipX, this.clipY, drawWidth, drawHeight);
      // Hero world pixels are halved into view pixels, which matches 12-pixel cells when tiles are
      // 24 pixels; j and cellSizeRef are reused as the marker's x and y, and direction 0 to 3
      // picks the marker's rotation.
      j = this.clipX + (MainCanvas.heroList[0].pixelX >> 1) - this.scrollX;
      cellSizeRef = this.clipY + (MainCanvas.heroList[0].pixelY >> 1) - this.scrollY;
      switch(MainCanvas.heroList[0].getDirection()) {
      case 0:
         DrawUtil.drawTransformed(g, MenuScreen.mapRoleImage, j - 4, cellSizeRef - 5, 0, Sprite.TRANS_ROT90);
         break;
      case 1:
         DrawUtil.drawTransformed(g, MenuScreen.mapRoleImage, j - 4, cellSizeRef - 5, 0, Sprite.TRANS_MIRROR);
         break;
      case 2:
         DrawUtil.drawTransformed(g, MenuScreen.mapRoleImage, j - 4, cellSizeRef - 5, 0, Sprite.TRANS_ROT270);
         break;
      case 3:
         g.drawImage(MenuScreen.mapRoleImage, j - 5, cellSizeRef - 4, 0);
      }

      g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int arrowX;
      int arrowY;
      g.setColor(16711680);
      // Arrows show only when the grid is wider than 16 or taller than 20 cells and more lies in
      // that direction; animFrame % 3 pushes them outward by 0 to 2 pixels so they bob.
      if(grid.cols > 16) {
         if(this.scrollX > 0) {
            arrowX = this.clipX - 6;
            arrowY = MainCanvas.screenHeight >> 1;
            screenYRef = MainCanvas.animFrame % 3;
            g.drawImage(MenuScreen.mapArrowImage, arrowX - screenYRef, arrowY, Graphics.RIGHT | Graphics.VCENTER);
         }

         if(this.scrollX < grid.cols * cellSize - drawWidth) {
            arrowX = this.clipX + drawWidth + 6;
            arrowY = MainCanvas.screenHeight >> 1;
            screenYRef = MainCanvas.animFrame % 3;
            DrawUtil.drawTransformed(g, MenuScreen.mapArrowImage, arrowX + screenYRef, arrowY, Graphics.LEFT | Graphics.VCENTER, Sprite.TRANS_MIRROR);
         }
      }

      g.setColor(16711680);
      if(grid.rows > 20) {
         if(this.scrollY > 0) {
            arrowX = MainCanvas.screenWidth >> 1;
            arrowY = this.clipY - 6;
            screenYRef = MainCanvas.animFrame % 3;
            DrawUtil.drawTransformed(g, MenuScreen.mapArrowImage, arrowX, arrowY - screenYRef, Graphics.HCENTER | Graphics.BOTTOM, Sprite.TRANS_ROT90);
         }

         if(this.scrollY < grid.rows * cellSize - drawHeight) {
            arrowX = MainCanvas.screenWidth >> 1;
            arrowY = this.clipY + drawHeight + 6;
            screenYRef = MainCanvas.animFrame % 3;
            DrawUtil.drawTransformed(g, MenuScreen.mapArrowImage, arrowX, arrowY + screenYRef, Graphics.HCENTER | Graphics.TOP, Sprite.TRANS_ROT270);
         }
      }

   }

   /**
    * Turns targetX/targetY into the tile view's top-left scroll, clamped to the type-2 layer's
    * size in 12-pixel cells. Example: 40 columns make 480 pixels with viewPixelW 192; targetX 400,
    * past 480-96 = 384, gives scrollX 288, and targetX 200 gives 104.
    */
   public final void clampCamera() {
      short viewCols = 16;
      short viewRows = 20;
      if(getInstance().getLayer(2).cols < viewCols) {
         viewCols = (short)getInstance().getLayer(2).cols;
      }

      if(getInstance().getLayer(2).rows < viewRows) {
         viewRows = (short)getInstance().getLayer(2).rows;
      }

      this.viewPixelW = viewCols * 12;
      this.viewPixelH = viewRows * 12;
      if(this.targetX <= this.viewPixelW >> 1) {
         this.scrollX = 0;
      } else if(this.targetX >= getInstance().getLayer(2).cols * 12 - (this.viewPixelW >> 1)) {
         this.scrollX = getInstance().getLayer(2).cols * 12 - this.viewPixelW;
      } else {
         this.scrollX = this.targetX - (this.viewPixelW >> 1);
      }

      if(this.targetY <= this.viewPixelH >> 1) {
         this.scrollY = 0;
      } else if(this.targetY >= getInstance().getLayer(2).rows * 12 - (this.viewPixelH >> 1)) {
         this.scrollY = getInstance().getLayer(2).rows * 12 - this.viewPixelH;
      } else {
         this.scrollY = this.targetY - (this.viewPixelH >> 1);
      }

   }

   /**
    * Moves the focus by dx/dy, keeps it between half a viewport and the grid width or height less
    * half a viewport, then recomputes the scroll. The bounds use viewPixelW/viewPixelH from the
    * previous clampCamera call. Example: with a 192-pixel viewport, targetX 100 and dx -20 give
    * 80, which is raised to 96.
    */
   public final void scrollCamera(int dx, int dy) {
      if(dx != 0) {
         getInstance().targetX += dx;
         if(getInstance().targetX < this.viewPixelW >> 1) {
            getInstance().targetX = this.viewPixelW >> 1;
         }

         if(getInstance().targetX > getInstance().getLayer(2).cols * 12 - (this.viewPixelW >> 1)) {
            getInstance().targetX = getInstance().getLayer(2).cols * 12 - (this.viewPixelW >> 1);
         }
      }

      if(dy != 0) {
         getInstance().targetY += dy;
         if(getInstance().targetY < this.viewPixelH >> 1) {
            getInstance().targetY = this.viewPixelH >> 1;
         }

         if(getInstance().targetY > getInstance().getLayer(2).rows * 12 - (this.viewPixelH >> 1)) {
            getInstance().targetY = getInstance().getLayer(2).rows * 12 - (this.viewPixelH >> 1);
         }
      }

      this.clampCamera();
   }

   /**
    * Reads a row count and a column count, then that many shorts row by row into
    * MainCanvas.instance.triggerTable, replacing the previous table. Example: a header of 3 and 12
    * reads 36 shorts. An exception after the header leaves the new table partly filled.
    */
   public static void loadObjectGrid(String name) {
      try {
         InputStream inputStream = MapRenderer.class.getResourceAsStream(name);
         DataInputStream dis = new DataInputStream(inputStream);
         short rowCount = dis.readShort();
         short columnCount = dis.readShort();
         MainCanvas.instance.triggerTable = new short[rowCount][columnCount];

         for(int i = 0; i < rowCount; ++i) {
            for(int j = 0; j < columnCount; ++j) {
               MainCanvas.instance.triggerTable[i][j] = dis.readShort();
            }
         }

         dis.close();
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Draws the layer's cells interleaved with the entities so that they overlap by position.
   private void drawLayerWithEntities(Graphics g, MapRenderer.Layer layer) {
      // cellIdx walks the cells from the front while entityIdx walks sortedEntities from the end;
      // the merge is depth-ordered when cells are stored by ascending posY then posX and
      // sortedEntities has its smallest pixelY at the end.
      int entityIdx = MainCanvas.instance.sortedEntities.length - 1;

      int cellIdx;
      // Entities in moveState 2 are drawn first, beneath every cell of this layer.
      for(cellIdx = 0; cellIdx < MainCanvas.instance.sortedEntities.length; ++cellIdx) {
         if(MainCanvas.instance.sortedEntities[cellIdx].moveState == 2) {
            MainCanvas.instance.sortedEntities[cellIdx].render(g);
         }
      }

      cellIdx = 0;

      // A cell goes before the current entity when its bottom edge posY is above the entity's
      // pixelY, or equal with posX not greater; otherwise the entity is drawn if in moveState 0
      // and the next one is taken. Example: cell posY 100 against entity pixelY 120 draws the cell
      // first.
      while(cellIdx < layer.cellCount) {
         if(entityIdx < 0) {
            drawCell(g, layer.cells[cellIdx]);
            ++cellIdx;
         } else if(layer.cells[cellIdx].posY < MainCanvas.instance.sortedEntities[entityIdx].pixelY) {
            drawCell(g, layer.cells[cellIdx]);
            ++cellIdx;
         } else if(layer.cells[cellIdx].posY == MainCanvas.instance.sortedEntities[entityIdx].pixelY && layer.cells[cellIdx].posX <= MainCanvas.instance.sortedEntities[entityIdx].pixelX) {
            drawCell(g, layer.cells[cellIdx]);
            ++cellIdx;
         } else {
            if(MainCanvas.instance.sortedEntities[entityIdx].moveState == 0) {
               MainCanvas.instance.sortedEntities[entityIdx].render(g);
            }

            --entityIdx;
         }
      }

      // Entities in moveState 1 go above every cell of the layer.
      for(cellIdx = 0; cellIdx < MainCanvas.instance.sortedEntities.length; ++cellIdx) {
         if(MainCanvas.instance.sortedEntities[cellIdx].moveState == 1) {
            MainCanvas.instance.sortedEntities[cellIdx].render(g);
         }
      }

      // moveState-0 entities not reached before the cells ran out are drawn last, above the
      // moveState-1 ones.
      if(entityIdx >= 0) {
         for(cellIdx = entityIdx; cellIdx >= 0; --cellIdx) {
            if(MainCanvas.instance.sortedEntities[cellIdx].moveState == 0) {
               MainCanvas.instance.sortedEntities[cellIdx].render(g);
            }
         }
      }

   }

   private static void drawLabel(Graphics g, int x, int y, String text) {
      // The text is drawn 4 pixels right of and 3 pixels below the given point.
      DrawUtil.setTextColor(14722096);
      DrawUtil.drawText(g, text, x + 3 + 1, y + 3, 0);
   }

   /**
    * One map layer whose filled fields depend on type: tileGrid and flipGrid for 0, cellCount and
    * cells for 1, blockGrid for 2, cellCount and spriteGrid for 3. Grids are indexed [row][col].
    */
   final class Layer {
      byte type = 0;
      int rows = 0;
      int cols = 0;
      int[][] tileGrid = null;
      int[][] flipGrid = null;
      int cellCount;
      MapRenderer.Cell[] cells;
      int[][] blockGrid = null;
      int[][] spriteGrid = null;
   }

   /**
    * One decoration cell: kind 0 uses image, any other kind uses anim and player; mode selects the
    * transform or draw mode, and posX/posY are the bottom-left anchor in world pixels.
    */
   final class Cell {
      int kind = 0;
      int mode = 0;
      int imageIndex = 0;
      int animId = -1;
      int animStep = -1;
      int posX = 0;
      int posY = 0;
      Image image;
      CartoonData anim;
      CartoonPlayer player;
   }
}
