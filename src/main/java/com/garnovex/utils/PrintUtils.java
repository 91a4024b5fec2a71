/*
 * Turns one PDF page into an array of ARGB pixels and builds short byte commands and numeric
 * status codes. The print data methods open the file, render the requested page at a given pixel
 * size, copy out the pixels and release the page, document and bitmap. The cut variants then drop
 * the all-white rows above the first and below the last row with content, and store the kept
 * height in a shared static that getCutHeight returns. The remaining methods stand alone: each
 * builds a small command array or maps status bytes to codes.
 */
package com.garnovex.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.io.IOException;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfDocument;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PrintUtils {

/**
 * Row count of the array from the most recent cut call, shared by all callers and threads, so it
 * must be read right after the cut call it belongs to; getPdfPrintData leaves it unchanged.
 */
private static int m_iCutHeight=0;
	
	/**
	 * Returns the pixels row by row, or null if opening or rendering throws; iPageNumber is
	 * 1-based.
	 */
	public static int[] getPdfPrintData(String strPath,int iPageNumber,int iPageImageWidth,int iPageImageHeight)
	{
		Bitmap bm=null;
		PdfDocument pdfDocument=null;
		PdfPage pdfPage=null;
		try
		{
			PdfContext pdfContext=new PdfContext();
		    pdfDocument = (PdfDocument) pdfContext
                    .openDocument(strPath);
            // The document counts pages from 0, so the 1-based page number is shifted down by one.
            pdfPage=(PdfPage)pdfDocument.getPage(iPageNumber-1);
            RectF rf= new RectF();
            rf.bottom=1;
            rf.right=1;
            bm=pdfPage.renderBitmap(iPageImageWidth, iPageImageHeight, rf);
            return getPixelsByBitmap(bm);
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}finally
		{
			recycle(pdfPage, pdfDocument, bm);
		}
		
	}
	
	public static int[] getPdfPrintDataCut(String strPath,int iPageNumber,int iPageImageWidth,int iPageImageHeight)
	{
		Bitmap bm=null;
		PdfDocument pdfDocument=null;
		PdfPage pdfPage=null;
		try
		{
			PdfContext pdfContext=new PdfContext();
		    pdfDocument = (PdfDocument) pdfContext
                    .openDocument(strPath);
            pdfPage=(PdfPage)pdfDocument.getPage(iPageNumber-1);
            RectF rf= new RectF();
            rf.bottom=1;
            rf.right=1;
            bm=pdfPage.renderBitmap(iPageImageWidth, iPageImageHeight, rf);
            
          	int[] dataPrint=getPixelsByBitmap(bm);
          	int iCutHeight=0;
          	int i,j;
          	int iCutRowBegin=-1,iCutRowEnd=-1;
          	int iCutDataLen=0,iIndex=0;
          	// Scans down from the top for the first row that holds any pixel other than opaque
          	// white (0xFFFFFFFF), so near-white pixels count as content. The indexing uses the
          	// requested width and height, so it relies on the bitmap having exactly those
          	// dimensions; an index past the array's end is caught and gives null.
          	for(i=0;i<iPageImageHeight;i++)
          	{
          		for(j=0;j<iPageImageWidth;j++)
          		{
          			if(dataPrint[(i*iPageImageWidth+j)]!=Color.WHITE)
          			{
          				iCutRowBegin=i;
          				break;
          			}
          		}
          		if(iCutRowBegin!=-1)
          			break;
          	}
          	
          	// This scans upward from the last row for the lowest row with content, and sets iCutRowEnd
          	// one past it.
          	for(i=iPageImageHeight-1;i>=0;i--)
          	{
          		for(j=0;j<iPageImageWidth;j++)
          		{
          			if(dataPrint[(i*iPageImageWidth+j)]!=Color.WHITE)
          			{
          				iCutRowEnd=i+1;
          				break;
          			}
          		}
          		if(iCutRowEnd!=-1)
          			break;
          	}
          	
            // For example, if the first content row is 10 and the last is 109, the height is 100
            // and the copy takes rows 10 to 109.
            iCutHeight=iCutRowEnd-iCutRowBegin;
            // On an all-white page both bounds stay -1, so the height is 0, the copy loop never
            // runs and an empty array is returned.
            m_iCutHeight=iCutHeight;
            
            iCutDataLen=iPageImageWidth*iCutHeight;
            int[] cutPixels=new int[iCutDataLen];
         
            // Whole rows are copied in order, so the result is iPageImageWidth pixels per row for
            // m_iCutHeight rows.
            for(i=iCutRowBegin;i<iCutRowEnd;i++)
          	{
          		for(j=0;j<iPageImageWidth;j++)
          		{
          			cutPixels[iIndex++]=dataPrint[i*iPageImageWidth+j];
          		}
          	}
          	
            return cutPixels;
            
		}catch(Exception e)
		{
			e.printStackTrace();
			// Reset so that a failed call does not leave the height of an earlier page.
			m_iCutHeight=0;
			return null;
		}finally
		{
			recycle(pdfPage, pdfDocument, bm);
		}
		
	}
	
	/**
	 * Same crop as getPdfPrintDataCut, but rendered through PdfOpener, which takes the 1-based
	 * page number as given. It sets PdfOpener's static fixed size, which stays in force for later
	 * PdfOpener renders. On any failure it returns null, and the cut height stays 0 from the reset
	 * at the start.
	 */
	private static int[] getPdfPrintDataCut_Ext(String strPath,int iPageNumber,int iPageImageWidth,int iPageImageHeight)
    {
		m_iCutHeight=0;	
		PdfOpener.init();
		PdfOpener pdfOpener=new PdfOpener();
		try
		{
			pdfOpener.openPdf(new File(strPath), null);
			
			PdfOpener.sPageImageWidth=iPageImageWidth;
			PdfOpener.sPageImageHeight=iPageImageHeight;
			Bitmap bm=pdfOpener.getPdfPageImage(iPageNumber);
			
          	int[] dataPrint=getPixelsByBitmap(bm);
          	// The bitmap is recycled as soon as its pixels are copied, because the crop works only
          	// on the array.
          	bm.recycle();
          	int iCutHeight=0;
          	int i,j;
          	int iCutRowBegin=-1,iCutRowEnd=-1;
          	int iCutDataLen=0,iIndex=0;
          	for(i=0;i<iPageImageHeight;i++)
          	{
          		for(j=0;j<iPageImageWidth;j++)
          		{
          			if(dataPrint[(i*iPageImageWidth+j)]!=Color.WHITE)
          			{
          				iCutRowBegin=i;
          				break;
          			}
          		}
          		if(iCutRowBegin!=-1)
          			break;
          	}
          	
          	for(i=iPageImageHeight-1;i>=0;i--)
          	{
          		for(j=0;j<iPageImageWidth;j++)
          		{
          			if(dataPrint[(i*iPageImageWidth+j)]!=Color.WHITE)
          			{
          				iCutRowEnd=i+1;
          				break;
          			}
          		}
          		if(iCutRowEnd!=-1)
          			break;
          	}
          	
            iCutHeight=iCutRowEnd-iCutRowBegin;
            m_iCutHeight=iCutHeight;
            
            iCutDataLen=iPageImageWidth*iCutHeight;
            int[] cutPixels=new int[iCutDataLen];
         
            for(i=iCutRowBegin;i<iCutRowEnd;i++)
          	{
          		for(j=0;j<iPageImageWidth;j++)
          		{
          			cutPixels[iIndex++]=dataPrint[i*iPageImageWidth+j];
          		}
          	}
          	
            return cutPixels;
			
			
		} catch (IOException e) 
		{
			e.printStackTrace();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}    
        
        
        return null;
    }
	
	/**
	 * The page, the document and the bitmap hold native memory, so the print data methods release
	 * them once the pixels are copied, or on failure.
	 */
	private static void recycle(PdfPage pdfPage,PdfDocument pdfDocument,Bitmap bm)
	{
		// Each argument is null when the failure came before it was created, so each is checked on
		// its own.
		if(pdfPage!=null)
			pdfPage.recycle();
		if(pdfDocument!=null)
			pdfDocument.recycle();
		if(bm!=null)
			bm.recycle();
	}
	
	public static int getCutHeight()
	{
		return m_iCutHeight;
	}
	
	/**
	 * The stride equals the width, so pixel (x, y) lands at y*width+x, the layout the crop loops
	 * index.
	 */
	public static int[] getPixelsByBitmap(Bitmap bm)
	{
		int width=bm.getWidth();
	    int height=bm.getHeight();
	    int iDataLen=width*height;
	    int[] pixels=new int[iDataLen];
	    bm.getPixels(pixels, 0, width, 0, 0, width, height);
	    return pixels;
	}
	
	/**
	 * Builds the same four fixed bytes in a new array on every call, so a caller may change the
	 * result.
	 */
	public static byte[] PrintMarkcutpaper()
	{
		byte[] bCmd=new byte[4];
		byte iIndex=0;
		
		bCmd[iIndex++]=0x1D;
		bCmd[iIndex++]=0x56;
		bCmd[iIndex++]=0x42;
		bCmd[iIndex++]=0;
		return bCmd;		
	}
	
	/**
	 * The last two bytes, 0 and 181, are the high and low bytes of the sum of the first four
	 * (29+86+66+0 = 181), the same scheme as PrintFeedForward_CS.
	 */
	public static byte[] PrintMarkcutpaper_CS()
	{
		byte[] bCmd=new byte[6];
		byte iIndex=0;
		
		bCmd[iIndex++]=0x1D;
		bCmd[iIndex++]=0x56;
		bCmd[iIndex++]=0x42;
		bCmd[iIndex++]=0;
		bCmd[iIndex++]=0;
		bCmd[iIndex++]=(byte)181;
		return bCmd;		
	}
	
	 public static byte[] PrintFeedForward(int iValue)
	 {
	    	byte[] bCmd=new byte[3];
	    	byte iIndex=0;
	    	bCmd[iIndex++]=0x1B;
	    	bCmd[iIndex++]=0x4A;
	    	
	    	// iValue is multiplied by 8 (10/1.25) and clamped to 0..240 to fit one byte; iValue 3
	    	// gives 24, and 31 gives 248, which is clamped to 240.
	    	int iFeed=(int)(iValue*10/1.25);
	    	if(iFeed<0)	
	    		iFeed=0;
	    	else if(iFeed>240)	
	    		iFeed=240;
	    	
	    	// Values from 128 to 240 become negative Java bytes, but the bit pattern sent is the
	    	// same.
	    	bCmd[iIndex++]=(byte)iFeed;
	    	return bCmd;
	 }
	 
	 public static byte[] PrintFeedForward_CS(int iValue)
	 {
	    	byte[] bCmd=new byte[5];
	    	byte iIndex=0;
	    	bCmd[iIndex++]=0x1B;
	    	bCmd[iIndex++]=0x4A;
	    	
	    	int iFeed=(int)(iValue*10/1.25);
	    	if(iFeed<0)	
	    		iFeed=0;
	    	else if(iFeed>240)	
	    		iFeed=240;
	    	
	    	bCmd[iIndex++]=(byte)iFeed;
	    	
	    	// 校验和：命令字节之和
	    	int iSum=27+74+iFeed;
	    	// 27 and 74 are the decimal values of 0x1B and 0x4A; the sum goes out high byte first,
	    	// so iFeed 240 gives 341, sent as 1 and 85.
	    	bCmd[iIndex++]=(byte) (iSum/256);
	    	bCmd[iIndex++]=(byte) (iSum%256);
	    	return bCmd;
	 }
	 
	 /**
	  * Same scaling and clamp as PrintFeedForward, with 0x4B as the second byte.
	  */
	 public static byte[] PrintFeedBack(int iValue)
	 {
	    	byte[] bCmd=new byte[3];
	    	byte iIndex=0;
	    	bCmd[iIndex++]=0x1B;
	    	bCmd[iIndex++]=0x4B;
	    	
	    	int iFeed=(int)(iValue*10/1.25);
	    	if(iFeed<0)	iFeed=0;
	    	else if(iFeed>240)	iFeed=240;
	    	
	    	bCmd[iIndex++]=(byte)iFeed;
	    	return bCmd;
	 }
	
	 /**
	  * Reads b_recv[0] to b_recv[3], so it needs at least four bytes, and returns the code of the
	  * first condition that holds in the order tested: a reply with bit 0x04 of b_recv[1] and bit
	  * 0x40 of b_recv[0] yields 103, not 102. The masks 0x60 and 0x0c match only when both of
	  * their bits are set. It never returns 101, 104 or 106.
	  */
	 public static int CheckStatus_TS(byte[] b_recv)
     {
         //0:OK, 101:Head Open, 102:No Paper, 103:No Black Mark  too lower 	low               
         //104:Heat Protect    105:Paper Jam      106:Too Hot	  107:Restart thermal unit 
         //108:Auto Refresh    109:Full Auto      110:Layer Detect	111:Must Calings
         //112:Auto Layer Detect                     
         
         if((b_recv[1]&0x04)==0x04)
         {
             return 103;
         }
         else if((b_recv[3]&0x60)==0x60)
         {
             return 105;
         }
         else if((b_recv[2]&0x04)==0x04)
         {
             return 107;
         }
         else if ((b_recv[2]&0x08)==0x08)
         {
             return 108;
         }
         else if ((b_recv[2]&0x40)==0x40)
         {
             return 109;
         }
         else if ((b_recv[3]&0x01)==0x01)
         {
             return 110;
         }
         else if ((b_recv[3]&0x80)==0x80)
         {
             
             return 112;
         }
         else if ((b_recv[3]&0x0c)==0x0c)
         {
             return 111;
         }
         
         else if ((b_recv[0]&0x40)==0x40)
         {
             return 102;
         }

         return 0;
     }
	 
	 /**
	  * A byte with both 0x08 and 0x40 set gives 101, since that bit is tested first.
	  */
	 public static int CheckStatus1_TS(byte bRecv)
     {
         //101:Head Open 
         //102:No Paper   
         
         if((bRecv&0x08)==0x08)
         	 return 101;
         else if ((bRecv&0x40)==0x40)
             return 102;

         return 0;
     }
	 
	 /**
	  * The bits are tested from low to high and the first set bit decides; 0x20 alone gives 105.
	  */
	 public static int CheckStatus2_TS(byte bRecv)
     {
         //103:No Black Mark  too lower 	low 	          
         //104:Heat Protect    
         //105:Paper Jam	     106:Too Hot
         
         if((bRecv&0x04)==0x04)
         {
             return 103;
         }
         else if((bRecv&0x08)==0x08)
         {
             return 104;
         }
         else if((bRecv&0x20)==0x20)
         {
             return 105;
         }
         else if ((bRecv&0x40)==0x40)
         {
             return 106;
         }
        
         return 0;
     }
	 
	 /**
	  * Same bits and order as the b_recv[2] tests in CheckStatus_TS.
	  */
	 public static int CheckStatus3_TS(byte bRecv)
     {
         //107:Restart thermal unit 
         //108:Auto Refresh    109:Full Auto      
         
         if ((bRecv&0x04)==0x04)
         {
             return 107;
         }
         else if ((bRecv&0x08)==0x08)
         {
             return 108;
         }
         else if ((bRecv&0x40)==0x40)
         {
             return 109;
         }
         
         return 0;
     }
	 
	 /**
	  * The order differs from the b_recv[3] tests in CheckStatus_TS: 0x61 gives 110 here, because
	  * 0x01 is tested first, but 105 there, where 0x60 is tested first. 0x0c and 0x60 need both of
	  * their bits set.
	  */
	 public static int CheckStatus4_TS(byte bRecv)
     {
         //110:Layer Detect	111:Must Calings                  
         //112:Auto Layer Detect                    
         if ((bRecv&0x01)==0x01)
         {
             return 110;
         }
         else if ((bRecv&0x0c)==0x0c)
         {
             return 111;
         }
         else if((bRecv&0x60)==0x60)
         {
             return 105;
         }
         else if ((bRecv&0x80)==0x80)
         {
             
             return 112;
         }

         
         return 0;
     }

}
