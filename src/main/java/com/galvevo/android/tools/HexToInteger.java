/*
 * Converts hexadecimal text: convert parses the whole string as one base-16 int, so main prints 83
 * for "53", while getHexToString turns each pair of hex digits into one byte and decodes the bytes
 * as ISO-8859-1 text.
 */
package com.galvevo.android.tools;

public class HexToInteger {

public static int convert (String in) throws Exception {
    return Integer.valueOf(in,16);
}
public static void main(String[] args) {
    try {
System.out.println(HexToInteger.convert ("53"));
    } catch (Exception e) {
    }
}

    public static String getHexToString(String strValue) {    
            // An odd trailing digit is ignored.
            final int intCounts=strValue.length()/2;
            String strReturn="";
            byte[] byteData=new byte[intCounts]; 
       try {      
            for (int intI=0;intI<intCounts;intI++) {      
                String strHex=strValue.substring(0,2);        
                strValue=strValue.substring(2);
                final int intHex=Integer.parseInt(strHex,16);        
                byteData[intI]= (byte)(intHex>128?intHex-256:intHex);
            }
            strReturn=new String(byteData,"ISO8859-1");
       } catch(Exception ex) {
        ex.printStackTrace();
       } return strReturn;    
    }    
}
