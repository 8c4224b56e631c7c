/*
 * Builds printer command jobs as text lines in a shared static buffer and returns them as one byte
 * array. A caller starts a job with printAreaSize, which clears the buffer and writes the "!"
 * header line. It then calls builders such as Text, Barcode, Box or PrintTextCPCL, each of which
 * formats CRLF-terminated lines, encodes them with the current LanguageEncode charset and appends
 * them through addCommand. getBytes appends PRINT, flattens every queued chunk into one array and
 * empties the buffer. The buffer, the encoding name, the context and the address are static, so
 * all instances and callers share and overwrite the same state.
 */
package com.veltavo.zlbluetooth.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cpcl.PublicFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The builders are all static and work on static state; instances carry only BitmapWidth and
 * PrintDataHeight, and the two-argument constructor overwrites the static context and address.
 */
public class HYLabelPrintCommand implements Serializable {
    private static String lastData = "";
    private static boolean bleType;
    /**
     * Command words and barcode type names, filled in by the static block below. TEXT holds "T",
     * and the centering and underline methods compare mode against it: unrotated text moves along
     * x, and any other mode moves along y.
     */
    public static String TEXT;
    public static String TEXT_Anti_White;
    public static String TEXT90;
    public static String TEXT180;
    public static String TEXT270;
    public static String CONCAT;
    public static String VCONCAT;
    public static String CENTER;
    public static String LEFT;
    public static String RIGHT;
    public static String BARCODE;
    public static String VBARCODE;
    public static String UPCA;
    public static String UPCA2;
    public static String UPCA5;
    public static String UPCE;
    public static String UPCE2;
    public static String UPCE5;
    public static String EAN13;
    public static String EAN132;
    public static String EAN135;
    public static String EAN8;
    public static String EAN82;
    public static String EAN85;
    public static String code39;
    public static String code39C;
    public static String F39;
    public static String F39C;
    public static String code93;
    public static String I2OF5;
    public static String I2OF5C;
    public static String I2OF5G;
    public static String code128;
    public static String UCCEAN128;
    public static String CODABAR;
    public static String CODABAR16;
    public static String MSI;
    public static String MSI10;
    public static String MSI1010;
    public static String MSI1110;
    public static String POSTNET;
    public static String FIM;
    public static String EXPANDED_GRAPHICS;
    public static String VEXPANDED_GRAPHICS;
    public static String COMPRESSED_GRAPHICS;
    public static String VCOMPRESSED_GRAPHICS;

    /**
     * isLog controls whether logcat writes to the console; the other flags are only held here.
     */
    public static boolean isLog = false;
    public static boolean isWriteLog = false;
    public static boolean isHex = false;
    public static boolean isTime = false;
    public static boolean isReadLog = false;
    public static String ENDSTATUS;
    public static String PRINT_NAME;
    public static String PRINT_NAME_A300;
    public static String PRINT_NAME_A310;
    public static String PRINT_NAME_A330;
    public static String PRINT_NAME_A350;
    public static String PRINT_NAME_A388;
    public static String PRINT_NAME_A390;
    public static String PRINT_NAME_BMA3;
    public static String PRINT_NAME_F35;
    public static String PRINT_NAME_300BU;
    public static String PRINT_NAME_A398;
    public static String PRINT_NAME_BMAU32S_SC;
    /**
     * SEND_SUCCEED is what PrintTextCPCL and PrintCodepageTextCPCL return when no exception is
     * thrown; builders that return addCommand's result give 1 instead.
     */
    public static final int SEND_SUCCEED = 0;
    public static final int ERROR_PARAMRTER = -2;
    public static final int ACTIVITY_IMAGE_FILE = 1;
    public static final int ACTIVITY_PRNFILE = 2;
    public static final int ACTIVITY_CONNECT_BT = 3;
    public static final int ACTIVITY_CONNECT_WIFI = 4;
    public static final int PAGE_STYPE_RECEIPT = 48;
    public static final int PAGE_STYPE_LABEL = 49;
    public static final int PAGE_STYPE_LEFT_TOP_BM = 50;
    public static final int PAGE_STYPE_LEFT_BEL_BM = 51;
    public static final int PAGE_STYPE_RIGHT_TOP_BM = 52;
    public static final int PAGE_STYPE_RIGHT_BEL_BM = 53;
    public static final int PAGE_STYPE_CENTRAL_TOP_BM = 54;
    public static final int PAGE_STYPE_CENTRAL_BEL_BM = 55;
    public static final int PAGE_STYPE_2INCH_LEFT_TOP_BM = 56;
    public static final int PAGE_STYPE_2INCH_LEFT_BEL_BM = 57;
    private static String deviceAddress;
    /**
     * Charset name used to encode nearly every command line, and Encoding replaces it. PrintQR
     * always uses UTF-8 instead. The width math in buildCenteredText, AutCenter and PrintTextCPCL
     * measures text in GBK bytes whatever is set here.
     */
    public static String LanguageEncode = "gb2312";
    private static Context context;
    public static final int Paper_FourInch_Receipt = 0;
    public static final int Paper_FourInch_Label = 2;
    public static final int Paper_FourInch_TWO_BM = 4;
    public static final int Paper_FourInch_THREE_BM = 5;
    public static final int Paper_FourInch_FOUR_BM = 6;
    public static final int PARAMETER_ERROR = -2;
    public static final int WRITE_ERROR = -1;
    public static final int PRINTER_ERROR = -4;
    public static final String NG = "NG";
    public static int BetweenWriteAndReadDelay = 1500;
    public static final byte SETTING_PAPER = -50;
    private static boolean connected;
    /**
     * Ordered list of encoded command chunks, one entry per builder call, even when that call
     * emits several lines. It is created in the static block and emptied by printAreaSize and
     * getBytes.
     */
    private static ArrayList<byte[]> commandBuffer;
    public int BitmapWidth = 0;
    public int PrintDataHeight = 0;

    public HYLabelPrintCommand() {
    }

    /**
     * Both values go into static fields, so the most recently constructed instance decides them
     * for the whole class.
     */
    public HYLabelPrintCommand(Context temp, String address) {
        context = temp;
        deviceAddress = address;
    }

    /**
     * Every builder queues its bytes through this method, and it always reports 1. Any encoding
     * failure has already thrown in the caller before this runs, so nothing partial is added.
     */
    private static int addCommand(byte[] Data){
        commandBuffer.add(Data);
        return 1;
    }

    public static int printAreaSize(String HorizontalOffset ,String VerticalOffset ,String horizontalScaling,
                                     String verticalScaling,String quantity ) throws Exception
    {
        // Clearing first discards leftovers from an unfinished job, so this must be the first call
        // of each job. For example, ("0","200","200","400","1") queues "! 0 200 200 400 1"
        // followed by CRLF.
        commandBuffer.clear();
        return addCommand(("! "
                +HorizontalOffset+" "+VerticalOffset+" "+horizontalScaling+" "
                +verticalScaling+" "+quantity+"\r\n").getBytes(LanguageEncode));
    }
    /**
     * Concatenates the chunks in list order by boxing each byte into a temporary list and then
     * copying it out. It returns null for a null or empty list, which getBytes never hits because
     * it adds PRINT first.
     */
    public static byte[] listToBytes(List<byte[]> commandBuffer) {
        if (commandBuffer == null || commandBuffer.size() == 0) {
            return null;
        }

        ArrayList<Byte> byteList = new ArrayList<Byte>();
        for (int i = 0; i < commandBuffer.size(); i++) {
            for (int j = 0; j < commandBuffer.get(i).length; j++) {
                byteList.add(commandBuffer.get(i)[j]);
            }
        }
        return byteListToByteArray(byteList);// 将获得到的数组返回
    }
    /**
     * Unboxes element by element into an array of the same length. An empty list gives a
     * zero-length array, and a null element throws on unboxing.
     */
    public static byte[] byteListToByteArray(List<Byte> byteList) {
        int totalLength = byteList.size();
        byte[] Data = new byte[totalLength];
        for (int k = 0; k < totalLength; k++) {
            Data[k] = byteList.get(k);
        }
        return Data;
    }

    public static byte[] getBytes() throws Exception
    {
        // PRINT is always the last line. Because the buffer is emptied afterwards, a second call
        // with nothing queued in between returns only "PRINT" and CRLF.
        addCommand(("PRINT\r\n").getBytes(LanguageEncode));
        byte[] b = listToBytes(commandBuffer);
        commandBuffer.clear();
        return b;
    }
    /**
     * This changes the encoding used for every later command; the ENCODING line itself is already
     * encoded with the new name, so an unsupported name throws here and leaves the old one set.
     */
    public static int Encoding( String name ) throws Exception
    {
        byte[] command=("ENCODING "+name+"\r\n").getBytes(name);
        LanguageEncode=name;
        return addCommand(command);
    }

    public static int BackFeed( String att ) throws Exception
    {
        return addCommand(("BACKFEED "+att+"\r\n").getBytes(LanguageEncode));
    }

    public static int Form() throws Exception
    {
        return addCommand(("FORM\r\n").getBytes(LanguageEncode));
    }

    public static int Note( String att ) throws Exception
    {
        return addCommand(("; "+att+"\r\n").getBytes(LanguageEncode));
    }

    public static int Abort() throws Exception
    {
        return addCommand(("END\r\n").getBytes(LanguageEncode));
    }

    public static int Text( String what, String font,
                             String size, String x, String y, String data ) throws Exception
    {
        // what is the command word, such as TEXT or a rotated variant; the six fields are joined
        // by single spaces, and data is appended unchanged as the last field.
        return addCommand((what+" "+font+" "+size+" "+x+" "+y+" "+data+"\r\n").getBytes(LanguageEncode));
    }

    public static int Concat( String what,String x,String y,String[] dataList ) throws Exception
    {
        String cc= what +" "+x+" "+y+"\r\n";
        // Each entry is followed by a space, and a CRLF is inserted after every fourth one. Five
        // entries A to E give "A B C D " CRLF "E ", then ENDCONCAT. A null dataList throws on its
        // length.
        for(int i = 0; i<dataList.length ; i++){
            cc+=dataList[i]+" ";
            if((i+1)%4==0){
                cc+="\r\n";
            }
        }
        // The header, the entries and ENDCONCAT are queued together as a single chunk.
        cc+="ENDCONCAT"+"\r\n";
        return addCommand(cc.getBytes(LanguageEncode));
    }

    public static int ML(String length)throws Exception
    {
        return addCommand(("ML "+length+"\r\n").getBytes(LanguageEncode));
    }
    public static int ENDML()throws Exception
    {
        return addCommand(("ENDML\r\n").getBytes(LanguageEncode));
    }
    public static int Count(String amount)throws Exception
    {
        return addCommand(("COUNT "+amount+"\r\n").getBytes(LanguageEncode));
    }
    public static int SetMag(String horizontal_magnification,String vertical_magnification)throws Exception
    {
        return addCommand(("SETMAG "+horizontal_magnification+" "+vertical_magnification+"\r\n").getBytes(LanguageEncode));
    }
    public static int Align( String position ) throws Exception
    {
        // position goes out as a whole line, so it is expected to start with CENTER, LEFT or RIGHT
        // from the static block.
        return addCommand((position+"\r\n").getBytes(LanguageEncode));
    }
    public static int Barcode( String what, String Codetype, String narrow_bar_width,
                               String barcode_ratio, String barcode_height, String x, String y,
                               boolean isPrinttext, String text_font, String text_size,
                               String text_x_offset, String barcode_data ) throws Exception
    {
        // The barcode line is built once. When text is wanted, it is wrapped between a
        // BARCODE-TEXT line carrying the font, size and offset and a BARCODE-TEXT OFF line. The
        // text setting then covers only this barcode, and all three lines are queued as one chunk.
        String printBarcode=what+" "+Codetype+" "+narrow_bar_width+" "+barcode_ratio+" "+barcode_height+" "+x+" "+y+" "+barcode_data+"\r\n";
        if(isPrinttext)
        {
            return addCommand(("BARCODE-TEXT "+text_font+" "+text_size+" "+text_x_offset+"\r\n"
                    +printBarcode+"BARCODE-TEXT OFF\r\n").getBytes(LanguageEncode));
        }else
        {
            return addCommand((printBarcode).getBytes(LanguageEncode));
        }
    }

    public static int PrintQR(String what,String x,String y,String qr_model,String des_cell_size,String qr_data) throws Exception{
        // Unlike the other builders, this encodes the whole QR block as UTF-8 regardless of
        // LanguageEncode. The data line is prefixed with "MA," and the block is closed with ENDQR.
        return addCommand((what+" QR "+x+" "+y+" M "+qr_model+" U "+des_cell_size+"\r\n"+"MA,"+qr_data+"\r\n"+"ENDQR\r\n").getBytes("UTF-8"));
    }

    public static int PrintPDF417(String what,String x,String y,String xd,String yd,String c,String s,String data) throws Exception{
        // data sits on its own line between the PDF-417 header and ENDPDF, and it is passed
        // through without any escaping.
        String datas = what+" PDF-417 "+x+" "+y+" XD "+xd+" YD "+yd+" C "+c+" S "+s+"\r\n"+data+"\r\n"+"ENDPDF"+"\r\n";
        return addCommand((datas).getBytes(LanguageEncode));
    }

    public static int Box( String x_start,String y_start,String x_end,String y_end,String linewidth ) throws Exception
    {
        return addCommand(("BOX "+x_start+" "+y_start+" "+x_end+" "+y_end+" "+linewidth+"\r\n").getBytes(LanguageEncode));
    }
    public static int Line( String x_start,String y_start,String x_end,String y_end,String linewidth ) throws Exception
    {
        return addCommand(("LINE "+x_start+" "+y_start+" "+x_end+" "+y_end+" "+linewidth+"\r\n").getBytes(LanguageEncode));
    }

    public static int InverseLine( String x_start,String y_start,String x_end,String y_end,String linewidth ) throws Exception
    {
        // PrintTextCPCL and PrintCodepageTextCPCL draw their underline with this, passing the text
        // height value as the line width.
        return addCommand(("INVERSE-LINE "+x_start+" "+y_start+" "+x_end+" "+y_end+" "+linewidth+"\r\n").getBytes(LanguageEncode));
    }

    public static int Contrast( String level ) throws Exception
    {
        return addCommand(("CONTRAST "+level+"\r\n").getBytes(LanguageEncode));
    }

    public static int Speed( String speed_inches_per_second ) throws Exception
    {
        return addCommand(("SPEED "+speed_inches_per_second+"\r\n").getBytes(LanguageEncode));
    }

    public static int SetSp( String spacing ) throws Exception
    {
        return addCommand(("SETSP "+spacing+"\r\n").getBytes(LanguageEncode));
    }
    public static int Prefeed( String how_much ) throws Exception
    {
        return addCommand(("PREFEED "+how_much+"\r\n").getBytes(LanguageEncode));
    }
    public static int Postfeed( String how_much ) throws Exception
    {
        return addCommand(("POSFEED "+how_much+"\r\n").getBytes(LanguageEncode));
    }
    public static int Beep( String duration ) throws Exception
    {
        return addCommand(("BEEP "+duration+"\r\n").getBytes(LanguageEncode));
    }
    public static int Underline(boolean TorF) throws Exception
    {
        // Emits ON or OFF as its own line; PrintTextCPCL does not use it and draws underlines with
        // InverseLine instead.
        String Command="";
        if(TorF)
        {
            Command="UNDERLINE ON\r\n";
        }else
        {
            Command="UNDERLINE OFF\r\n";
        }
        return addCommand((Command).getBytes(LanguageEncode));
    }
    public static int Wait( String duration ) throws Exception
    {
        return addCommand(("WAIT "+duration+"\r\n").getBytes(LanguageEncode));
    }
    public static int PageWidth( String width ) throws Exception
    {
        return addCommand(("PW "+width+"\r\n").getBytes(LanguageEncode));
    }
    public static int SetBold( String duration ) throws Exception
    {
        return addCommand(("SETBOLD "+duration+"\r\n").getBytes(LanguageEncode));
    }
    public static int TL(String x, String y,String rotation, int multiple, String font, String size, String data)
            throws Exception {
        // Fields go out in the order multiple, rotation, x, y, font, size, data, which differs
        // from the parameter order.
        return addCommand((("TL" + " " + multiple + " " + rotation + " " + x + " " + y + " " + font + " " + size + " " + data + "\r\n") ).getBytes(LanguageEncode));
    }
    //====================使用TL函数打印文本，可选加粗和双倍放大
    public static int AutLine2(String x,String y,String size,int rotation,boolean b,boolean magnify,String data) throws Exception {
        // Bold and double magnification are switched on before the TL line. They are then reset to
        // SETBOLD 0 and SETMAG 1 1 afterwards, so they cover only this text. The reset values are
        // fixed, not the ones in force before the call.
        if(b){
            SetBold("1");
        }
        if(magnify){
            SetMag("2","2");
        }
        // TL goes out with multiple 0 and font "0", leaving position, rotation, size and data to
        // the caller.
        int back=TL(x,y,String.valueOf(rotation),0,"0",size,data);
        if(b){
            SetBold("0");
        }
        if(magnify){
            SetMag("1","1");
        }
        return back;
    }

    /**
     * Centers one text line within a span of atts dots, starting at x for TEXT or at y for other
     * modes, and queues it with size field 0. scod selects att from the switch. The width is the
     * GBK byte count times att, halved unless bt is set; PrintTextCPCL passes its double-wide flag
     * as bt. Example: scod 8 gives att 24, and "AB" is 2 bytes, so the width is 24; with atts 400
     * and x 10, the start is (400-24)/2+10 = 198. Integer.valueOf throws on a non-numeric
     * coordinate.
     */
    private static int buildCenteredText(String mode,String x,String y,int atts,int scod,boolean bt ,String data) throws Exception {
        int att = 0;
        // Unknown font codes fall back to 24, the same value as codes 2 and 8.
        switch (scod){
            case 1:
                att = 3;
                break;
            case 2:
                att = 24;
                break;
            case 3:
                att = 20;
                break;
            case 4:
                att = 32;
                break;
            case 8:
                att = 24;
                break;
            case 55:
                att = 16;
                break;
            default:
                att = 24;
                break;
        }
        String cmd = "";
        // Only TEXT moves x; any other mode, such as T90, keeps x as given and moves y instead.
        if (mode.equals(TEXT)) {
            if (bt){
                //由于中文字符的宽度是单个或字母数字的两倍   所以在在中间/右对齐的时候要处理一下,beginx 中/右
                cmd = "TEXT" + " " + scod + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*att))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n";
            } else {
                // The int cast truncates toward zero, and text wider than atts gives a start
                // before x (or y).
                cmd = "TEXT" + " " + scod + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*att/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n";
            }
        } else {
            if (bt){
                cmd = mode + " " + scod + " 0 " + x + " " + (int)(((atts-((float)data.getBytes("GBK").length*att))/2)+(Integer.valueOf(y))) + " " + data + "\r\n";
            } else {
                cmd = mode + " " + scod + " 0 " + x + " " + (int)(((atts-((float)data.getBytes("GBK").length*att/2))/2)+(Integer.valueOf(y))) + " " + data + "\r\n";
            }
        }
        return addCommand(cmd.getBytes(LanguageEncode));
    }
    //====================按字体宽度计算居中位置打印文本
    public static int AutCenter(String mode, String x, String y, int atts, int code, String data) throws Exception {
        // Same centering as buildCenteredText, without the double-width option. Each branch uses
        // width = GBK bytes * factor / 2, with factor 3, 24, 20, 32, 24 or 16 for codes 1, 2, 3,
        // 4, 8 and 55, and 24 for any other code. For code 1 and "ABCD" (4 bytes), the width is 6,
        // so atts 100 and x 0 give (100-6)/2 = 47.
        int back  = 0;
        // Each case, including default, queues exactly one line, so back ends up as addCommand's
        // 1.
        switch(code) {
            case 1:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*3/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*3/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
            case 2:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*24/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*24/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
            case 3:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*20/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*20/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
            case 4:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*32/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*32/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
            case 8:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*24/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*24/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
            case 55:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*16/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*16/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
            default:
                if(mode.equals(TEXT)){
                    back=addCommand(("TEXT" + " "  + code + " 0 " + (int)(((atts-((float)data.getBytes("GBK").length*24/2))/2)+(Integer.valueOf(x)))+ " "+ y + " " + data + "\r\n").getBytes(LanguageEncode));
                }else{
                    back=addCommand((mode+ " "  + code + " 0 "+x+" "+(int)(((atts-((float)data.getBytes("GBK").length*24/2))/2)+(Integer.valueOf(y)))+" " + data + "\r\n").getBytes(LanguageEncode));
                }
                break;
        }
        return back;
    }

    public static int PrintTextCPCL(String mode, int what, String x, String y,
                                    String data, int Style, boolean ALIGN, int width
    ) throws Exception {
        // font_att is the per-byte size used for the underline: 24 when what is 1, otherwise what
        // itself. So what 48 steps by 48, and what 16 (which maps to font 55) steps by 16.
        int font_att = what == 1 ? 24 : what;
        int font_code = 1;
        // Style is a bit set: 1 bold, 2 underline, 4 double width, 8 double height; bits can be
        // combined, e.g. 5 is bold plus double width.
        boolean isBold = (Style & 1) == 1;
        boolean isUnderLine = (Style & 2) == 2;
        boolean isDouble_Wide = (Style & 4) == 4;
        boolean isDouble_Height = (Style & 8) == 8;

        if (isBold) {
            SetBold("1");
        }
        if (isDouble_Height){
            SetMag("1","2");
        }
        if (isDouble_Wide){
            SetMag("2","1");
        }
        // With both doubling bits set, three SETMAG lines go out in the order 1 2, 2 1, 2 2, and
        // the last one asks for both doublings.
        if(isDouble_Wide&isDouble_Height){
            SetMag("2","2");
        }
        // Font mapping: what 1 gives font 1, 24 gives 8, 48 gives 4, and anything else gives 55.
        switch (what) {
            case 1:
                font_code = 1;
                break;
            case 24:
                font_code = 8;
                break;
            case 48:
                font_code = 4;
                break;
            default:
                font_code = 55;
                break;
        }
        // Centering spans width dots from x (or y), and the double-wide flag doubles the measured
        // text width used for it.
        if (ALIGN) {
            buildCenteredText(mode,x,y,width,font_code,isDouble_Wide,data);
        }
        else {
            Text(mode, font_code + "", "0", x, y, data);
        }
        // Magnification is reset right after the text line and before any underline, while bold
        // stays on until the end of the method.
        if (isDouble_Height | isDouble_Wide) {
            SetMag("1", "1");
        }

        if (isUnderLine) {
            if (mode.equals(TEXT)) {
                // The bar ends at x plus the text width: GBK bytes times font_att, halved unless
                // double wide. For what 24 and "AB", that is x + 24, or x + 48 when double wide.
                // The bar thickness is font_att, doubled for double height.
                float line_end = 0;
                if (isDouble_Wide) {
                    line_end = Integer.valueOf(x) + ((float) data.getBytes("GBK").length * font_att);
                } else {
                    line_end = Integer.valueOf(x) + (((float) data.getBytes("GBK").length * font_att) / 2);
                }
                if (isDouble_Height) {
                    // With centering on, the bar runs across the area, from x to x plus width.
                    if (ALIGN)
                        InverseLine(x, y, "" + (Integer.valueOf(x) + width), y, "" + (font_att * 2));
                    else
                        InverseLine(x, y, "" + (int) line_end, y, "" + (font_att * 2));
                } else {
                    if (ALIGN)
                        InverseLine(x, y, "" + (Integer.valueOf(x) + width), y, "" + font_att);
                    else
                        InverseLine(x, y, "" + (int) line_end, y, "" + font_att);
                }
            } else {
                // For other modes the bar is vertical. It runs from y to the measured end, or to y
                // plus width when centered, and it sits at x minus its own thickness, that is, x -
                // font_att or x - 2*font_att.
                float line_end = 0;
                if (isDouble_Wide) {
                    line_end = Integer.valueOf(y) + ((float) data.getBytes("GBK").length * font_att);
                } else {
                    line_end = Integer.valueOf(y) + (((float) data.getBytes("GBK").length * font_att) / 2);
                }
                if (isDouble_Height) {
                    if (ALIGN)
                        InverseLine("" + (Integer.valueOf(x) - (font_att * 2)), y,
                                "" + (Integer.valueOf(x) - (font_att * 2)), "" + (Integer.valueOf(y) + width), "" + (font_att * 2));
                    else
                        InverseLine("" + (Integer.valueOf(x) - (font_att * 2)), y,
                                "" + (Integer.valueOf(x) - (font_att * 2)), "" + (int) line_end, "" + (font_att * 2));
                } else {
                    if (ALIGN)
                        InverseLine("" + (Integer.valueOf(x) - (font_att)), y,
                                "" + (Integer.valueOf(x) - (font_att)), "" + (Integer.valueOf(y) + width), "" + (font_att));
                    else
                        InverseLine("" + (Integer.valueOf(x) - (font_att)), y,
                                "" + (Integer.valueOf(x) - (font_att)), "" + (int) line_end, "" + (font_att));
                }
            }
        }
        if(isBold){
            SetBold("0");
        }
        // The results of the builders called above are not checked; an encoding or number-format
        // failure surfaces as an exception instead.
        return SEND_SUCCEED;
    }

    /**
     * Codepage variant with no centering option. Text is measured in the current LanguageEncode
     * rather than GBK, and the size values depend on whether that encoding is windows-874.
     */
    public static int PrintCodepageTextCPCL(String mode, int what, String x, String y,
                                            String data,
                                            int Style) throws Exception {
        int font_code = 1;
        int font_datas = 24;
        // what 1 selects font 1 with 17 per byte, or 24 under windows-874. Any other what selects
        // font 0 with 24 per byte, or 48 under windows-874.
        if (what == 1) {
            font_code = 1;
            if (!"windows-874".equals(LanguageEncode)) {
                font_datas = 17;
            } else {
                font_datas = 24;
            }

        } else {
            if ("windows-874".equals(LanguageEncode)) {
                font_datas = 48;
            } else {
                font_datas = 24;
            }
            font_code = 0;
        }

        // Same Style bits as PrintTextCPCL: 1 bold, 2 underline, 4 double width, 8 double height.
        boolean isBold = (Style & 1) == 1;
        boolean isUnderLine = (Style & 2) == 2;
        boolean isDouble_Wide = (Style & 4) == 4;
        boolean isDouble_Height = (Style & 8) == 8;

        if (isBold) {
            SetBold("1");
        }
        if (isDouble_Height) {
            SetMag("1", "2");
        }
        if (isDouble_Wide) {
            SetMag("2", "1");
        }
        if (isDouble_Wide & isDouble_Height) {
            SetMag("2", "2");
        }

        // The text is always placed at the given x and y.
        Text(mode, font_code + "", "0", x, y, data);

        if (isDouble_Height | isDouble_Wide) {
            SetMag("1", "1");
        }

        if (isUnderLine) {
            if (mode.equals(TEXT)) {
                // The per-byte step is font_datas, or font_datas/2 under windows-874, halved again
                // unless double wide. With gb2312, what 1 and "ABC" (3 bytes), the width is 3*17/2
                // = 25.5, and the int cast ends the bar at x+25. Under windows-874 with another
                // what, 3 bytes give 3*24/2 = 36. The thickness uses the full font_datas, doubled
                // for double height.
                float line_end = 0;
                if (isDouble_Wide) {
                    line_end = Integer.valueOf(x) +
                            ((float) data.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? (font_datas / 2) : font_datas));
                } else {
                    line_end = Integer.valueOf(x) + (((float) data.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? (font_datas / 2) : font_datas)) / 2);
                }
                if (isDouble_Height) {
                    InverseLine(x, y, "" + (int) line_end, y, "" + (font_datas * 2));
                } else {
                    InverseLine(x, y, "" + (int) line_end, y, "" + font_datas);
                }
            } else {
                // Rotated modes get a vertical bar at x minus its thickness, running from y to the
                // measured end.
                float line_end = 0;
                if (isDouble_Wide) {
                    line_end = Integer.valueOf(y) +
                            ((float) data.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? (font_datas / 2) : font_datas));
                } else {
                    line_end = Integer.valueOf(y) + (((float) data.getBytes(LanguageEncode).length * ("windows-874".equals(LanguageEncode) ? (font_datas / 2) : font_datas)) / 2);
                }
                if (isDouble_Height) {
                    InverseLine("" + (Integer.valueOf(x) - (font_datas * 2)), y,
                            "" + (Integer.valueOf(x) - (font_datas * 2)), "" + (int) line_end, "" + (font_datas * 2));
                } else {
                    InverseLine("" + (Integer.valueOf(x) - (font_datas)), y,
                            "" + (Integer.valueOf(x) - (font_datas)), "" + (int) line_end, "" + (font_datas));
                }
            }
        }
        if (isBold) {
            SetBold("0");
        }
        return SEND_SUCCEED;
    }

    /**
     * Renders each byte as its signed decimal value followed by a space. So {1, -1} gives "1 -1 ",
     * and bytes from 0x80 upward show as negatives; null yields an empty string.
     */
    public static String bytetoString(byte[] Date)
    {
        String message="";
        if(Date!=null)
        {
            int len=Date.length;
            for(int i=0;i<len;i++)
            {
                message+=((int)Date[i])+" ";
            }
        }
        return message;
    }
    /**
     * Prints to standard output only while isLog is true.
     */
    public static void logcat(String page)
    {
        if(isLog)
        {
            System.out.println(page);
        }
    }

    /***
     *
     * @param temp
     * @param weight  需要截切的图片的宽
     * @param height  需要截切的图片的高
     * @param x  截切的坐标X
     * @param y  截切的坐标Y
     * @return
     */
    public static Bitmap Tobitmap(Bitmap temp,int weight,int height,int x,int y){
        //从(x,y)开始截取指定宽高的内容
        return Bitmap.createBitmap(temp, x, y, weight, height);
    }
    /***
     *  设置背景浓度并打印背景文本
     * @param mode 打印X坐标
     * @param font 打印Y坐标
     * @param size 字体的编号
     * @param offset 背景浓度
     * @param text  打印的文本
     * @return
     */
    public static int PrintBackground( int mode,  int font,  int size, int offset, String text) throws Exception
    {
        // Both lines go in as one chunk: BACKGROUND with offset, then BKT with its fields in the
        // order size, 0, mode, font, text.
        return addCommand(("BACKGROUND "+offset+"\r\n"+"BKT "+size+" 0 "+ mode+" "+ font+" "+text+"\r\n").getBytes(LanguageEncode));
    }
    /**
     * Writes a static field, so the setting is shared by every instance.
     */
    public void IsBLEType(boolean isBLE){
        bleType=isBLE;
    }

    public static void cleanRead(){
    }
    public interface setOnProgress {
         void onProgress(int progres);
         void failure();
    }
     static {
        new PublicFunction();
        // These values are assigned when the class loads, so every builder sees them before it
        // compares mode against TEXT or uses a barcode name.
        TEXT = "T";
        TEXT_Anti_White = "TR";
        TEXT90 = "T90";
        TEXT180 = "T180";
        TEXT270 = "T270";
        CONCAT = "CONCAT";
        VCONCAT = "VCONCAT";
        CENTER = "CENTER";
        LEFT = "LEFT";
        RIGHT = "RIGHT";
        BARCODE = "BARCODE";
        VBARCODE = "VBARCODE";
        UPCA = "UPCA";
        UPCA2 = "UPCA2";
        UPCA5 = "UPCA5";
        UPCE = "UPCE";	//UPC-Emode
        UPCE2 = "UPCE2";
        UPCE5 = "UPCE5";
        EAN13 = "EAN13";
        EAN132 = "EAN132";
        EAN135 = "EAN135";
        EAN8 = "EAN8";
        EAN82 = "EAN82";
        EAN85 = "EAN85";
        code39 = "39";
        code39C = "39C";
        F39 = "F39";
        F39C = "F39C";
        code93 = "93";
        I2OF5 = "I2OF5";
        I2OF5C = "I2OF5C";
        I2OF5G = "I2OF5G";
        code128 = "128";
        UCCEAN128 = "UCCEAN128";
        CODABAR = "CODABAR";
        CODABAR16 = "CODABAR16";
        MSI = "MSI";
        MSI10 = "MSI10";
        MSI1010 = "MSI1010";
        MSI1110 = "MSI1110";
        POSTNET = "POSTNET";
        FIM = "FIM";
        EXPANDED_GRAPHICS = "EG";
        VEXPANDED_GRAPHICS = "VEG";
        COMPRESSED_GRAPHICS = "CG";
        VCOMPRESSED_GRAPHICS = "VCG";
        ENDSTATUS = "CC";

        PRINT_NAME_A300	="A300";
        PRINT_NAME_A310	="A310";
        PRINT_NAME_A330	="A330";
        PRINT_NAME_A350	="A350";
        PRINT_NAME_A388	="HM-A388";
        PRINT_NAME_A390	="HM-A390";
        PRINT_NAME_BMA3	="BMA3";
        PRINT_NAME_F35	="F35";
        PRINT_NAME_300BU	="300BU";
        PRINT_NAME_A398  ="A398";
        PRINT_NAME_BMAU32S_SC ="BMAU32S_SC";
        // PRINT_NAME joins the eleven model names with commas and no spaces.
        PRINT_NAME  = PRINT_NAME_A300 + "," + PRINT_NAME_A310 + ","
                + PRINT_NAME_A330 + "," + PRINT_NAME_A350 + ","
                + PRINT_NAME_A388 + ","	+ PRINT_NAME_A390 + ","
                + PRINT_NAME_BMA3+ ","+ PRINT_NAME_F35 + "," + PRINT_NAME_300BU
                +"," + PRINT_NAME_A398 +"," + PRINT_NAME_BMAU32S_SC;
        // Because the buffer is created here, every static builder can use it from the first call
        // without an instance being constructed.
        commandBuffer = new ArrayList<byte[]>();

    }
}
