/*
 * Draws strings and single characters from 1-bit glyph bitmaps supplied by FontLoader. Each glyph
 * becomes an ARGB pixel buffer, shaded row by row from fontColor toward shadowColor, and is drawn
 * with Image.createRGBImage. A '$' in a string toggles a highlight colour: pushColors saves the
 * current pair, and the next '$' restores it. The pixel buffer and the colour state are static and
 * shared by every call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 文本绘制器（提供文字、字符绘制）。
 *
 */
public final class TextDrawer{
	/**
	 * 画笔颜色(不透明的alpha值，与RGB颜色组合)
	 */
	private static int penColor = 0xff000000;
	private static int _fontSize = 1;
	/**
	 * Reused pixel buffer, reallocated only when the glyph size changes; a 16-pixel glyph needs
	 * 256 ints.
	 */
	private static int[] pf_rgbData = null;
	/**
	 * 文本前景色
	 */
	private static int fontColor = 214<<16|235<<8|255;
	/**
	 * 文本阴影色
	 */
	private static int shadowColor = 68<<16|136<<8|204;
	
	private static int dftCount = 0;
		/**
		 * 标志位，true为标记，false为恢复。
		 */
		
		private static boolean highlightOn = false;
	
	/**
	 * Each glyph row is w / 8 bytes, with the leftmost pixel in the high bit. A set bit becomes an
	 * opaque pixel in that row's gradient colour. A clear bit becomes 0, which is transparent
	 * because the image is created with alpha processing on.
	 */
	private static void pf_drawFont(Graphics g,int w,byte[] glyph,int x,int y){
		if(glyph == null) return;
		int len = w / 8;
		if (pf_rgbData == null || pf_rgbData.length != (len << 3) * w)
			pf_rgbData = new int[(len << 3) * w];
		int i = 0;
		for (int y0 = 0 ; y0<w ; y0++){
			int color0 = pf_getFontColor(w,y0 % w);
			for(int x0 = 0;x0<len; x0 += 1){
				for(int i0=0;i0<8;i0+=1){
					if((glyph[y0*len + x0]&(0x80>>i0)) != 0){ pf_rgbData[i] = penColor|color0; }
					else{ pf_rgbData[i] = 0;}
					i++;
				}
			}
		}
		g.drawImage(javax.microedition.lcdui.Image.createRGBImage(pf_rgbData,w,w,true),x,y,0);
	}	
	/**
	 * 绘制水平镜像的文字。
	 * @param g 要在其上绘制字体的图形上下文。
	 * @param w 字体图片的大小。
	 * @param glyph 字体的点阵数据。
	 * @param x 要绘制字体的x坐标。
	 * @param y 要绘制字体的y坐标。
	 */
	private static void pf_fontReverse(Graphics g,int w,byte[] glyph,int x,int y){//绘制镜像字符
		if(glyph == null) return;
		int len = w/8;
		if(pf_rgbData == null || pf_rgbData.length != (len << 3) * w){pf_rgbData = new int[(len << 3) * w];}
		int i = 0;
		for (int y0 = 0 ; y0<w ; y0++){
			int color0 = pf_getFontColor(w,y0 % w);
			// Bytes are read right to left and bits from low to high, so each row comes out
			// mirrored horizontally.
			for(int x0 = len - 1 ; x0 >= 0 ; x0--){
				for(int i0 = 7 ; i0 >= 0 ; i0--){
					if((glyph[y0*len + x0]&(0x80>>i0)) != 0){ pf_rgbData[i] = penColor|color0; }
					else{ pf_rgbData[i] = 0; }
					i++;
				}
			}
		}
		g.drawImage(javax.microedition.lcdui.Image.createRGBImage(pf_rgbData,w,w,true),x,y,0);
	}
	
	/**
	 * 绘制文本字符串。
	 * @param g 要在其上绘制字体的图形上下文。
	 * @param fontsize 字体的大小（未使用）。
	 * @param str 要绘制的字符串。
	 * @param x 要绘制字体的x坐标。
	 * @param y 要绘制字体的y坐标。
	 * @param anchor 锚点。
	 */
	public static void drawText(Graphics g, int fontsize, String str, int x, int y, int anchor){
		if(str == null||str.equals("")) return;
		int fx = x, fy = y;
		// The offsets assume a 16-pixel line height.
		if((anchor & Graphics.VCENTER) == Graphics.VCENTER) fy = y-8;
		else if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) fy = y-16;
		// Width uses size 12 rather than fontsize or FontLoader.fontSize: 6 per ASCII character,
		// 12 for any other, 0 for '$'. "A1中" measures 24, so HCENTER starts it 12 pixels left of
		// x.
		int width = pf_myStringWidth(str,12);
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER) fx = x-width/2;
		else if((anchor & Graphics.RIGHT) == Graphics.RIGHT) fx = x-width;
		char[] chs = str.toCharArray();
		for (int i = 0; i < chs.length; i++) {
			// highlightOn is static and survives between calls, so a string with an odd number of
			// '$' leaves the next drawText highlighted.
			if(chs[i] == '$'){
				// '$' 切换高亮颜色与原颜色
				switch (chs[i]) {
				case '$':
					if(highlightOn){
						fontColor = savedFontColor;
						shadowColor = savedShadowColor;
					}else{
						pushColors(0xECC449, 0xECC449);
					}
					highlightOn = !highlightOn;
					break;
				}
			}else{
				// A char value never reaches 1000000, so only the character with code 1 goes to
				// the mirrored renderer.
				if((0 + chs[i]) % 1000000 != 1){
					pf_drawFont(g,FontLoader.fontSize,
						FontLoader.getGlyph(chs[i]),fx,fy);
				}else{
					pf_fontReverse(g,FontLoader.fontSize,FontLoader.getGlyph(chs[i]),fx,fy);
				}
				fx += pf_charWidth(chs[i],12);
			}
		}
	}

	/**
	 * 绘制文本字符。
	 * @param g 要在其上绘制字体的图形上下文。
	 * @param fontsize 字体的大小（未使用）。
	 * @param ch 要绘制的字符。
	 * @param x 要绘制字体的x坐标。
	 * @param y 要绘制字体的y坐标。
	 * @param anchor 锚点。
	 */
	public static void drawChar(Graphics g, int fontsize, char ch, int x, int y, int anchor){
		int fx = x, fy = y;
		if((anchor & Graphics.VCENTER) == Graphics.VCENTER) fy = y-8; else if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) fy = y-16;
		// Horizontal offsets assume a 12-pixel character whatever the glyph, ASCII included.
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER) fx = x-6; else if((anchor & Graphics.RIGHT) == Graphics.RIGHT) fx = x-12;

		if((ch + 0) % 1000000 != 1){
			pf_drawFont(g,FontLoader.fontSize,FontLoader.getGlyph(ch),fx,fy);
			return;
		}
		pf_fontReverse(g,FontLoader.fontSize,FontLoader.getGlyph(ch),fx,fy);
	}
	
	/**
	 * 取得字符的宽度。
	 * @param c 要取其宽度的字符。
	 * @param size 字体的大小。
	 */
	
	private static int pf_charWidth(char c, int size){
		int cw = size;
		if(c == '$')
			return 0;
		return (c < 128)?(cw/2):cw;
	}
	
	/**
	 * Blends each RGB channel separately, from fontColor toward shadowColor, according to the row.
	 */
	private static int pf_getFontColor(int w, int y){//按像素移动权重
		int r1 = (fontColor >> 16)&0xff;
		int r2 = (shadowColor >> 16)&0xff;
		int g1 = (fontColor >> 8)&0xff;
		int g2 = (shadowColor >> 8)&0xff;
		int b1 = fontColor & 0xff;
		int b2 = shadowColor & 0xff;
		int r = pf_getAxis(w,r1,r2,y);
		int g = pf_getAxis(w,g1,g2,y);
		int b = pf_getAxis(w,b1,b2,y);
		return (r<<16)|(g<<8)|b;
	}
	
	/**
	 * The step abs_dif / w is truncated before it is multiplied by the row, so the last row stops
	 * short of to. With the default red going from 214 toward 68 and w = 16, the step is 9, and
	 * row 15 gets 214 - 135 = 79.
	 */
	private static int pf_getAxis(int w,int from,int to,int row){
		if(from == to) return from;
		int abs_dif = (from>to)?(from-to):(to-from);
		int dif = abs_dif/w;
		dif *= row;
		return (from > to)?(from-dif):(from+dif);
	}
	
	/**
	 * 计算字符串的宽度。
	 * @param str 字符串
	 * @param size 字体大小
	 */
	
	private static int pf_myStringWidth(String str,int size){
		// A null str throws inside the try, and the method then returns 0.
		int t = 0;
		try{
			char[] ch = str.toCharArray();
			for(int i = 0;i<ch.length;i++)
				t += pf_charWidth(ch[i],size);
		}catch(Exception e){}
			
		return t;
	}
	
	/**
	 * Only one level is saved, so a second call before the restore overwrites the first saved
	 * pair.
	 */
	public static void pushColors(int fontColor1,int shadowColor1) {
		savedFontColor = fontColor;
		savedShadowColor = shadowColor;
		fontColor = fontColor1;
		shadowColor = shadowColor1;
	}

	private static int savedFontColor;
	private static int savedShadowColor;

	
	
	
}
