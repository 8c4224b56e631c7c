/*
 * Turns Android bitmaps into printer command bytes, lays out tables as fixed-width text, builds
 * barcode command bytes, and offers small image and file helpers. Images are packed either row by
 * row into raster lines (bitmap2PrinterBytes) or into 8-dot column bands (bitmap2PrinterBytesDot);
 * in both, a pixel prints unless it is exactly Color.WHITE. Table text goes from getTableText into
 * printTableLine and printNewLine, which call each other to wrap cells. These three share the
 * static tableColWidth and unPrintColumnMap, so getTableText must set the widths before
 * printTableLine runs, and concurrent table builds would share that state. Column widths come from
 * getStringCharacterLength, where chars above 0x81a7 take two columns.
 */
package com.printer.sdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import com.printer.bluetooth.android.PrinterType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
	/**
	 * Leftover text per column index, waiting for the next table line. printTableLine fills it,
	 * printNewLine consumes it and resets it to null, and getTableText clears it before each row.
	 */
	static HashMap<Integer, String> unPrintColumnMap;
	private static List<String> tableData;
	/**
	 * Column widths, counted as getStringCharacterLength counts them, from the table passed to the
	 * latest getTableText call. printTableLine reads them and uses 8 for any column past the end.
	 */
	private static int[] tableColWidth;
	private static String tableReg;
    /**
     * Rule lines that frame a table: 30 characters for non-T9 printers and 46 for T9.
     */
    private static String separator_T3 = "==============================\n";
    private static String separator_T9 = "==============================================\n";
	
	/**
	 * Scales srcBitmap so its longer side is roughly height pixels, keeping proportions, by
	 * re-decoding its PNG bytes with a sample size. Any exception yields null.
	 */
	public static Bitmap compressBitmap(Bitmap srcBitmap, int height){
		Bitmap bm = null;
		double aspectRatio =  0d;
		try {
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        byte[] data = bitmap2Bytes(srcBitmap);
	        // Decoding with these options fills outWidth and outHeight with the source size.
	        BitmapFactory.decodeByteArray(data, 0, data.length, newOpts);
			int srcWidth = newOpts.outWidth;
			int srcHeight = newOpts.outHeight;
			int width;
			if (srcWidth > srcHeight) {
				// The integer division runs before widening to double, so the ratio is truncated.
				// For 800x600 with height 200, the ratio is 4, width is 200 and height is 150.
				aspectRatio = srcWidth / height;
				width = height;
				height = (int) (srcHeight / aspectRatio);
			} else {
				aspectRatio = srcHeight / height;
				width = (int) (srcWidth / aspectRatio);
			}
			
			BitmapFactory.Options scaledOpts = new BitmapFactory.Options();
			// This is one more than the truncated ratio, so 4 becomes 5. BitmapFactory rounds
			// inSampleSize down to a power of two, so the 800x600 example decodes at 200x150.
			scaledOpts.inSampleSize = (int) aspectRatio + 1;
			scaledOpts.inJustDecodeBounds = false;
			scaledOpts.outHeight = height;
			scaledOpts.outWidth = width;
			bm = BitmapFactory.decodeByteArray(data, 0, data.length, scaledOpts);
		} catch (Exception e) {
		}
		return bm;
	}
	
	/**
	 * Reads the stream to its end in 1 KB chunks and returns every byte. It closes inputStream, so
	 * the caller can't reuse it.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        while ((len = inputStream.read(buffer)) != -1) {  
            baos.write(buffer, 0, len);  
        }  
        byte[] data = baos.toByteArray();  
        baos.close();  
        inputStream.close();  
          
        return data;  
    }  
	
	/**
	 * Null data gives null, and null opts decodes with default options.
	 */
	public static Bitmap getImageFromBytes(byte[] data, BitmapFactory.Options opts) {  
        if (data != null) {  
        	if (opts != null) {
        		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        	} else {
        		return BitmapFactory.decodeByteArray(data, 0, data.length);
        	}
        }  
        return null;  
    }
	
	/**
	 * Stretches bm to exactly newWidth by newHeight with separate horizontal and vertical factors.
	 * For example, 100x50 to 200x200 scales by 2 and 4. Filtering is on.
	 */
	public static Bitmap zoomBitmap(Bitmap bm, int newWidth, int newHeight) { 
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}
	
	/**
	 * PNG is lossless, so the quality value 100 has no effect. The result is a complete PNG image
	 * held in memory.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bt = baos.toByteArray();
		return bt;
	}
	
	/**
	 * Writes bfile to filePath, replacing its contents, and returns the File. It returns null when
	 * opening or writing fails.
	 */
	public static File saveFileFromBytes(byte[] bfile, String filePath){  
        BufferedOutputStream bos = null;  
        FileOutputStream fos = null;  
        File file = null;  
        try {  
            file = new File(filePath);
            fos = new FileOutputStream(file);  
            bos = new BufferedOutputStream(fos);  
            bos.write(bfile);  
        } catch (Exception e) {  
            e.printStackTrace();  
            file = null;
        } finally {
            // Closing the buffered stream flushes it and also closes fos.
            if (bos != null) {  
                try {  
                    bos.close();  
                } catch (IOException e1) {  
                    e1.printStackTrace();  
                }  
            }  
        }  
        return file;
    }
	
	/**
	 * Saves bm as PNG, adding ".png" when the path lacks it. Returns 0 on success and -1 when any
	 * exception occurs.
	 */
	public static int printBitmap2File(Bitmap bm, String filePath){
		File file;
		if (filePath.endsWith(".png")) {
			file = new File(filePath);
		} else {
			file = new File(filePath + ".png");
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Emits one raster command per pixel row: 0x16, the line length, offset zero bytes, the packed
	 * pixels, then 0x15 0x01. Each row takes lineLength + 4 bytes. For width 384 and offset 0,
	 * bytesPerRow is 48 and each row is 52 bytes.
	 */
	public static byte[] bitmap2PrinterBytes(Bitmap bitmap, int offset)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int k = 0;
		// Pixels past the last full group of 8 are dropped, so a width of 100 uses only 96 pixels.
		int bytesPerRow = width / 8;
		int lineLength = bytesPerRow + offset;
		
		byte data[] = new byte[(lineLength + 4) * height];
		byte real_data[] = new byte[bytesPerRow];
		int temp[] = new int[8];
		System.out.println("+++++++++++++++ Total Bytes: " + (bytesPerRow + 4) * height);
		
		for(int j = 0; j < height; j++) {
			for(int i = 0; i < bytesPerRow; i++) {
				for(int m = 0; m < 8; m++) {
					// Only exact Color.WHITE counts as blank. Any other colour, including
					// near-white or transparent, prints a dot.
					if (bitmap.getPixel(i * 8 + m, j) == Color.WHITE) {
						temp[m] = 0;
					} else {
						temp[m] = 1;
					}
				}
				// The leftmost pixel goes in bit 7. Black, white, then six blacks gives
				// 128+32+16+8+4+2+1 = 0xBF.
				real_data[i] = (byte) (temp[0] * 128 + temp[1] * 64 + temp[2] * 32 + temp[3] * 16 + temp[4] * 8 + temp[5] * 4 + temp[6] * 2 + temp[7]);
			}
			// k is a pre-increment cursor. The first row writes at index 0 directly, and every
			// later byte advances k first, so rows sit back to back with no gap.
			if (j != 0){
	    		k += 1;
	    		data[k] = 0x16;
			} else {
				data[k] = 0x16;
			}
			k += 1;
			// The line length is sent as a single byte.
			data[k] = (byte) lineLength;
			
			for(int i = 0; i < offset; i++){
				k += 1;
				data[k] = 0x0;
			}

			for(int i = 0; i < bytesPerRow; i++){
				k += 1;
				data[k] = real_data[i];
			}
			k += 1;
			data[k] = 0x15;
			k += 1;
			data[k] = 0x01;
		}
		return data;
	}
	
	/**
	 * Builds 8-dot-high column bands, each starting with 0x1B 0x2A mode nL nH. Each data byte is
	 * one vertical stripe of 8 pixels, with the top pixel in bit 7. offsetLeft adds that many blank
	 * columns before the image.
	 */
	public static byte[] bitmap2PrinterBytesDot(Bitmap printBitmap, int mode, int offsetLeft){
		int height = printBitmap.getHeight();
		// The band width includes the blank left margin, so a 200-pixel image with offsetLeft 16
		// gives 216 columns.
		int width = printBitmap.getWidth() + offsetLeft;
		int k = 0;
		int m = 0;
		int pos = 0; // write position in data
		byte data[];
		boolean isDoubleDensity = false;
		// Double density is chosen only for mode 1 under 240 columns. Then each band ends with a
		// line feed and takes width + 6 bytes. Otherwise each band takes width + 5 bytes, plus 2
		// bytes for the final CR LF.
		if (width < 240 && mode == 1) {
			data = new byte[(height / 8 + 1) * (width + 6)];
			isDoubleDensity = true;
		} else {
			data = new byte[(height / 8 + 1) * (width + 5) + 2];
		}
		
		byte real_data[] = new byte[width + 5];
		int temp[] = new int[8];
		boolean canDelete = true;
		// height / 8 + 1 bands are built, so a 64-row image yields 9 bands, and the last one is
		// entirely blank.
		for(int j = 0; j < height / 8 + 1; j++){
			real_data[0] = 0x1B;
			real_data[1] = 0x2A;
			real_data[2] = (byte) mode;
			// nL is width modulo 240, and nH is 1 once width reaches 240. So 216 columns give 216
			// and 0, and 300 columns give 60 and 1.
			real_data[3] = (byte) (width % 240);
			real_data[4] = (byte) (width / 240 >0 ? 1 : 0);
			// k marks the last written byte of real_data, so the first column byte lands at index
			// 5, after the 5-byte header.
			k = 4;
			canDelete = true;
			
			for(int i = 0; i < width; i++){
				for(m = 0; m < 8; m++){
					// Columns before offsetLeft and rows below the image stay blank.
					if((j * 8 + m) < height && i >= offsetLeft) {
						if (printBitmap.getPixel(i-offsetLeft, j * 8 + m) == Color.WHITE) {
							temp[m] = 0;
						} else {
							temp[m] = 1;
						}
					} else {
						temp[m] = 0;
					}
				}
				
				// The byte is stored at k + 1 before k advances, so k always ends on the last
				// column byte, at width + 4.
				real_data[k + 1] = (byte) (temp[0] * 128 + temp[1] * 64 + temp[2] * 32 + temp[3] * 16 + temp[4] * 8 + temp[5] * 4 + temp[6] * 2 + temp[7]);
				
				if (real_data[k + 1] != 0) {
					canDelete = false;
				}
				k++;
			}
			
			// Only bands with at least one set dot are copied, header included.
			if (!canDelete) {
				for (m = 0; m < k + 1; m++) {
					// Like k in bitmap2PrinterBytes, pos writes the very first byte at 0 and
					// advances before every later byte.
					if (m == 0 && pos == 0) {
						data[pos] = real_data[m];
					} else {
						pos++;
						data[pos] = real_data[m];
					}
				}
				if (isDoubleDensity) {
					pos++;
					data[pos] = 0x0A;
				}
			} else {
				// blank row: feed paper by 8 dots instead of printing it
				if (pos == 0) {
					// A blank band costs 3 bytes instead of width + 5.
					data[pos] = 0x1B;
				} else {
					pos++;
					data[pos] = 0x1B;
				}
				pos++;
				data[pos] = 0x4A;
				pos++;
				data[pos] = 0x08;
			}
		}
		
		// Without double density, a single CR LF closes all the bands after the last one.
		if (!isDoubleDensity) {
			pos++;
			data[pos] = 0x0D;
			pos++;
			data[pos] = 0x0A;
		}
		
		// The buffer is sized for the worst case, but only pos + 1 bytes were written, so the
		// result is trimmed to that length.
		byte[] printData = new byte[pos+1];
		for (int i=0; i<pos+1; i++) {
			printData[i] = data[i];
		}
		// Logs the result as two-digit hex at error level. The log line breaks after index 100,
		// 200 and so on, and after the last byte.
		StringBuffer strBuffer = new StringBuffer();
		for (int i =0; i<printData.length; i++) {
			 int variable = printData[i] & 0xff;
             String hex = Integer.toHexString(variable);
             if (hex.length() == 1) {
                 hex = '0' + hex;
             }
             strBuffer = strBuffer.append(hex + " ");
             if ((i!= 0 && i%100 == 0) || i == printData.length-1) {
             	Log.e("12345", strBuffer.toString());
            	strBuffer = new StringBuffer();
             }
		}
		return printData;
	}
	
	/**
	 * Counts printed columns. Three ASCII letters plus one char above 0x81a7 count as 5.
	 */
	public static int getStringCharacterLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0x81a7) { // characters above 0x81a7 count as two columns
				length += 2;
			} else {
				length += 1;
			}
		}
		return length;
	}
	
	/**
	 * Finds where to cut str so it fits within maxLength columns. It prefers the last space before
	 * the limit. If there is no space, it returns the index just before the character that reached
	 * the limit, but never less than 1, so each cut keeps at least one character. If the text
	 * never reaches maxLength, it returns the column count instead of an index.
	 */
	public static int getSubLength(String str, int maxLength) {
		int nMax = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > 0x81a7) { // characters above 0x81a7 count as two columns
				nMax += 2;
			} else {
				nMax += 1;
			}
			// For "hello world" with maxLength 8, the count reaches 8 at i = 7, so index is 6. The
			// prefix "hello " has its last space at 5, so 5 is returned. For "abcdefghij" with
			// maxLength 4, the count reaches 4 at i = 3 and 2 is returned.
			if (nMax >= maxLength) {
				int index = Math.max(i - 1, 1);
				String newStr = str.substring(0, index);
				int indexBlock = newStr.lastIndexOf(" ");
				if (indexBlock != -1) {
					return indexBlock;
				}
				return index;
			}
		}
		// printTableLine calls this only for text wider than maxLength, so this return is not
		// reached from there.
		return nMax;
	}
	
    /**
     * Lays out a header with PrintGraphics: an optional gift bitmap with name beside it, centred,
     * and optional headerNotes centred below. Text width is estimated as length times one
     * character's width at the chosen size.
     */
    public static Bitmap getTitleImage(PrinterType printerType, String name, Bitmap gift, String headerNotes) {
    	PrintGraphics pg = new PrintGraphics();
    	pg.init(printerType);
    	float nameWidth = 0;
    	if (name != null) {
    		int textSize = 40;
    		nameWidth = name.length() * pg.getCharacterWidth(textSize);
    		// The name size drops one step at a time from 40 until the estimate fits in the width
    		// left beside the gift.
    		while (nameWidth > pg.getWidth() - (gift != null ? gift.getWidth() : 0)){
    			nameWidth = name.length() * pg.getCharacterWidth(--textSize);
    		}
    		
    		pg.setTextSize(textSize);
    	}
    	if (gift != null) {
    		if (name != null){
    			// The gift and name are centred as one unit. The gift is placed at y 10, and the
    			// text starts 5 pixels right of the gift at y gift height + 5.
    			pg.drawImage((pg.getWidth() - gift.getWidth() - nameWidth) / 2, 10, gift);
    			pg.drawText((pg.getWidth() - gift.getWidth() - nameWidth) / 2 + gift.getWidth() + 5, gift.getHeight() + 5, name);
    		}else{
    			pg.drawImage((pg.getWidth() - gift.getWidth()) / 2, 0, gift);
    		}
    	} else if (name != null){
    		// Without a gift, the name is centred alone at y 40.
    		pg.drawText((pg.getWidth() - nameWidth) / 2, 40, name);
    	}
    	if (headerNotes != null) {
    		int fontSize = 25;
    		float headerWidth = headerNotes.length() * pg.getCharacterWidth(fontSize);
    		// Header notes start at size 25 and shrink the same way to fit the full width. They
    		// sit at gift height + 35, or at 75 without a gift.
    		while (headerWidth > pg.getWidth()) {
    			headerWidth = headerNotes.length() * pg.getCharacterWidth(--fontSize);
    		}
    		pg.setTextSize(fontSize);
    		pg.drawText((pg.getWidth() - headerWidth) / 2, gift != null ? (gift.getHeight() + 35) : 75, headerNotes);
    	}
    	return pg.getCanvasImage();
    }
    
    /**
     * Renders a Table as fixed-width text. Each data string is split into cells by the table's
     * regular expression and produces one line, plus continuation lines for wrapped cells.
     * Separators frame the text when the table has them.
     */
    public static String getTableText(Table table, PrinterType printerType) {
		String reg = table.getRegularExpression();
		List<String> data = table.getTableData();
		tableColWidth = table.getColumnWidth();
		StringBuffer strBuffer = new StringBuffer();
		if (table.hasSeparator()) {
			if (printerType == PrinterType.T9) {
				strBuffer.append(separator_T9);	
			} else {
				strBuffer.append(separator_T3);
			}
		}
		for (int i=0; i<data.size(); i++) {
			String[] items = data.get(i).split(reg);
			// Clearing leftovers here keeps one row's wrapped text from spilling into the next
			// row.
			unPrintColumnMap = null;
			strBuffer.append(printTableLine(items));
		}
		if (table.hasSeparator()) {
			if (printerType == PrinterType.T9) {
				strBuffer.append(separator_T9);	
			} else {
				strBuffer.append(separator_T3);	
			}
		}
		return strBuffer.toString();
	}
    
    /**
     * Builds one padded line from items and modifies items in place by trimming and cutting. The
     * first column is left aligned with padding after it. Every other column is right aligned with
     * padding before it. With widths {10, 6}, "Tea" and "3.50" give "Tea", 7 spaces, 2 spaces,
     * "3.50" and a newline.
     */
    public static String printTableLine (String[] items) {
		StringBuffer strBuffer = new StringBuffer();
		int max = 8;
		for (int k = 0; k< items.length; k++) {
			items[k] = items[k].trim();
			
			int position = items[k].indexOf("\n");
			// Text after the first line break carries over to a continuation line. The line is
			// then rebuilt from column 0 with the cut item, and printNewLine appends the
			// leftovers.
			if (position != -1) {
				if (unPrintColumnMap == null) {
					unPrintColumnMap = new HashMap<Integer, String>();
				}
				unPrintColumnMap.put(k, items[k].substring(position+1));
				items[k] = items[k].substring(0, position);
				
				// The recursive call can store leftovers from later columns in the same map. The
				// innermost printNewLine prints them all on one continuation line and clears the
				// map.
				return strBuffer.append(printTableLine(items)).append(printNewLine(items)).toString();
			}
			
			int currentCodeLen = getStringCharacterLength(items[k]);
			
			max = k < tableColWidth.length ? tableColWidth[k] : 8;
			// A single character wider than its column cannot be cut, so it is printed as it is.
			if (currentCodeLen > max && items[k].length() > 1) {
				// With width 6, "Green tea" is cut at 4, so "Gree" prints and "n tea" carries to
				// the next line.
				int subLength = getSubLength(items[k], max);
				if (unPrintColumnMap == null) {
					unPrintColumnMap = new HashMap<Integer, String>();
				}
				unPrintColumnMap.put(k, items[k].substring(subLength, items[k].length()));
				items[k] = items[k].substring(0, subLength);
				return strBuffer.append(printTableLine(items)).append(printNewLine(items)).toString();
			} else {
				if (k == 0) {
					strBuffer.append(items[k]);
					for (int p=0; p<max-currentCodeLen; p++) {
						strBuffer.append(" ");
					}
				} else {
					for (int p=0; p<max-currentCodeLen; p++) {
						strBuffer.append(" ");
					}
					strBuffer.append(items[k]);
				}
			}
		}
		return strBuffer.toString() + "\n";
	}
	
	/**
	 * Turns stored leftovers into a new row. Columns without leftovers become " ", which trims to
	 * empty and prints as padding only. The map is cleared before recursing so the new row
	 * collects its own overflow.
	 */
	private static String printNewLine(String[] items) {
		StringBuffer strBuffer = new StringBuffer();
		if (unPrintColumnMap != null && unPrintColumnMap.size() > 0) {
			String[] newLineItems = new String[items.length];
			for (Map.Entry<Integer, String> m : unPrintColumnMap.entrySet()) {
				Integer key = m.getKey();
				String value = m.getValue();
				// Leftovers whose key is past the row's length are dropped.
				if (key < items.length) {
					newLineItems[key] = value;
				}
			}
			unPrintColumnMap = null;
			for (int i=0; i<newLineItems.length; i++) {
				if (newLineItems[i] == null || newLineItems[i] == "") {
					newLineItems[i] = " ";
				}
			}
			strBuffer.append(printTableLine(newLineItems));
		}
		return strBuffer.toString();
	}
	
	/**
	 * Builds exactly sized barcode command bytes chosen by type. printStyle, height and space are
	 * used only by the 2D types.
	 */
	public static byte[] getBarCodeText(byte type, PrinterType printerType, String code, int printStyle, int height, int space) {
		byte[] codeArray = new byte[1024];
		byte[] realBarcode = null;
		int length = code.length();
		byte[] barcode = code.getBytes();
		// Type 0x48 gives 0x1D 0x6B, the type, a length byte, then the code bytes.
		if (type == 0x48) {
			realBarcode = new byte[length + 4];
			int i = 0;
			realBarcode[0] = 0x1D;
			realBarcode[1] = 0x6B;
			realBarcode[2] = type;
			realBarcode[3] = (byte)length;
			for (i = 0; i < length; i++) {
				realBarcode[i + 4] = barcode[i];
			}
		} else if (type == 0x49) { // for CODE128 barcodes
			char[] codeLetters = code.toCharArray();
			length = codeLetters.length;
            // fakelen starts at the character count, gains 2 per code set switch and loses 1 per
            // digit pair. "AB123456789" gives switch B, A, B, then switch C and pairs 12, 34, 56,
            // 78, then switch B for the lone 9. That makes 13 bytes, matching 11 + 6 - 4.
            int fakelen = length; // The final length of the character array output by the printer
            int flagc = 0; // Whether code set C (digit pairs) is active
            int flaga = 0; // Whether code set A (control codes) is active
            int flagb = 0; // Whether code set B (mixed characters) is active
            int digitRun = 0; // Whether at least eight more digits follow the current one
            int s = 0;
            int charCode;
            for (int k = 0; k < length; k++) {
            	// The char is narrowed to a byte, so chars above 0x7F become negative and go
            	// through code set B.
            	charCode = (byte) codeLetters[k];
            	if (charCode >= 0x00 && charCode <= 0x1f) {
            		// Control codes 0x00 to 0x1F need code set A. The switch bytes 0x7B 0x41 are
            		// emitted only when A is not already active.
            		if (k == 0 || flaga == 0) {
	                    codeArray[s] = (byte) 0x7b;
	                    s = s + 1;
	                    codeArray[s] = (byte) 0x41;
	                    s = s + 1;
	                    fakelen = fakelen + 2;
	                    flaga = 1;
	                    flagb = 0;
	                    flagc = 0;
                	}
                        codeArray[s] = (byte) charCode;
                        s = s + 1;
            	} else {
            		if (charCode >= 0x30 && charCode <= 0x39) {
            			if (flagc == 0) {
            				int iLetter;
            				// Checks up to eight following characters. iLetter reaches 9 only when
            				// the current digit starts a run of at least nine digits, and only
            				// then is code set C enabled.
            				for (iLetter = 1; iLetter < 9 ; iLetter++) {
            					if (k + iLetter == length || !isNum((byte) codeLetters[k + iLetter])) {
            						break;
            					}
            				}
            				// digitRun is recomputed only outside code set C, so once C is on,
            				// each later digit pair stays in C.
            				digitRun = iLetter == 9 ? 1 : 0;
            			}
            			if (digitRun == 1) {
            				if (flagc == 0) {
            					codeArray[s] = (byte) 0x7b;
            					s = s + 1;
            					codeArray[s] = (byte) 0x43;
            					s = s + 1;
            					fakelen = fakelen + 2;
            					flagc = 1;
            					flaga = 0;
            					flagb = 0;
            				}
            				// A digit with no digit after it, at the end or before a non-digit,
            				// falls through to code set B as a single character.
            				if (k != length - 1) {
            					int nextCode = (byte) codeLetters[k + 1];
            					if (isNum((byte) nextCode)) {
            						int char1 = (charCode - 48) * 10;
            						int char2 = nextCode - 48;
            						// Two digits become one byte from 0 to 99, so "78" gives 78.
            						codeArray[s] = (byte) (char1 + char2);
            						fakelen = fakelen - 1;
            						s = s + 1;
            						k = k + 1;
            						continue;
            					}
            				}
            			}
            		}
            		if (flagb == 0) {
    	                codeArray[s] = (byte) 0x7b;
    	                s = s + 1;
    	                codeArray[s] = (byte) 0x42;
    	                s = s + 1;
    	                fakelen = fakelen + 2;
    	                flaga = 0;
    	                flagc = 0;
    	                flagb = 1;
            		}
                    codeArray[s] = (byte) charCode;
                    s = s + 1;
            	}
            }
            realBarcode = new byte[fakelen + 4];
            realBarcode[0] = 0x1D;
            realBarcode[1] = 0x6B;
            realBarcode[2] = type;
            realBarcode[3] = (byte) fakelen;
            for (int i = 0; i < fakelen; i++) {
            	realBarcode[i + 4] = codeArray[i];
            }
        } else if ( type == 0x64 || type == 0x65 || type == 0x66) {// 2D barcodes (100,101,102)
			// The code holds comma-separated decimal byte values. "65,66" gives a 12-byte command
			// ending in 2, 0, 65, 66. A non-number makes parseInt throw NumberFormatException.
			String[] decodeArray = code.split(",");
			realBarcode = new byte[decodeArray.length + 10];
			realBarcode[0] = 0x1D;
			realBarcode[1] = 0x5A;
			// Types 0x64, 0x65 and 0x66 map to subtypes 0, 1 and 2.
			realBarcode[2] = (byte)(type - 0x64);
			realBarcode[3] = 0x1B;
			realBarcode[4] = 0x5A;
			realBarcode[5] = (byte)printStyle;
			realBarcode[6] = (byte)height;
			realBarcode[7] = (byte)space;
			realBarcode[8] = (byte)(decodeArray.length % 256);
			realBarcode[9] = (byte)(decodeArray.length / 256);
			for (int i = 0; i < decodeArray.length; i++) {
				realBarcode[i + 10] = (byte)Integer.parseInt(decodeArray[i]);
			}
		} else {
			// Other types give 0x1D 0x6B, the type, the code bytes and a terminating 0.
			realBarcode = new byte[length + 4];
			realBarcode[0] = 0x1D;
            realBarcode[1] = 0x6B;
            realBarcode[2] = type;
            for (int i = 0; i < code.length(); i++) {
            	realBarcode[i + 3] = barcode[i];
            }
            realBarcode[length + 3] = 0;
		}
		return realBarcode;
	}

	/**
	 * True only for the ASCII digit bytes 0x30 to 0x39.
	 */
	public static boolean isNum(byte bt) {
		if (bt >= 0x30 && bt <= 0x39) {
			return true;
		} else {
			return false;
		}
	}
}
