/*
 * Renders pages of an opened PDF file into Android bitmaps, one page at a time or every page in a
 * background task. openPdf must succeed first: it maps the file into memory and stores the parsed
 * document, which the page count and rendering methods all read. Each bitmap's size is the page
 * size times a zoom, unless the static fixed width or height is nonzero; those statics are shared
 * by every instance. init sets global switches of the PDF library that affect all later rendering.
 */
package com.garnovex.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFImage;
import com.sun.pdfview.PDFPage;
import com.sun.pdfview.PDFPaint;
import com.sun.pdfview.decrypt.PDFPassword;
import com.sun.pdfview.font.PDFFont;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import net.sf.andpdf.nio.ByteBuffer;
import net.sf.andpdf.refs.HardReference;

/**
 * 类名描述： PDF打开器
 */
public class PdfOpener
{
	  private PDFFile mCurrentOpenPdfFile=null;
	  private static final float DEFAULT_ZOOM=1.0f;
	  /**
	   * When nonzero, this fixes the pixel width of every page rendered by any instance and
	   * overrides the zoom; 0 means page width times zoom.
	   */
	  public static int sPageImageWidth=0;
	  public static int sPageImageHeight=0;
	  /**
	   * Set only while a batch load is running; loadAllPdfPageImages returns early while it is
	   * set, so one batch runs at a time.
	   */
	  private AsyncTask<Float, Void, Bitmap[]> mCurrentLoadPdfPagesTask=null;
	 
		/**
		 * Hooks for a batch load, each empty by default so a subclass overrides only what it
		 * needs; onPreLoad, onErrorLoad and onCompleted are called from the task's onPreExecute
		 * and onPostExecute, and doInBackground from its worker thread.
		 */
		public static abstract class OnLoadPdfImageListener 
		{
			protected void onPreLoad(){};
			/**
			 * 执行后台加载任务触发的事件
			 */
			public  void doInBackground(int iPageNum,int iPageIndex){};
          /**
           * 加载任务完成后触发的事件
           */
			protected void  onCompleted(PdfOpener pdfOpener,Bitmap[] pageImages){};
			protected void onErrorLoad(){};
		}
	
		/**
		 * 打开一个PDF文件
		 */
		public void openPdf(File file,String password)throws IOException
		{
		    RandomAccessFile raf = new RandomAccessFile(file, "r");
		    FileChannel channel =raf.getChannel();
		    try
		    {
			    // A mapping stays valid after its channel is closed, so the finally block can
			    // close both while PDFFile keeps reading the buffer.
			    ByteBuffer byteBuffer = ByteBuffer.NEW( channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size()) );
			    // If parsing throws, mCurrentOpenPdfFile is never assigned, so any document opened
			    // earlier stays current.
			    if(password==null)
			    {
			    	mCurrentOpenPdfFile=new PDFFile(byteBuffer);
			    }else
			    {
				    mCurrentOpenPdfFile=new PDFFile(byteBuffer,new PDFPassword(password));
			    }
		    }finally
		    {
			    raf.close();
			    channel.close();
		    }
		}
		
		/**
		 * 获取PDF指定页的Bitmap图片
		 * @param pageNumber	获取第几页
		 * @return	PDF指定页的Bitmap图片
		 */
		public Bitmap getPdfPageImage(int pageNumber)
		{
			return getPdfPageImage(pageNumber, DEFAULT_ZOOM);
		}
		
		/**
		 * 取得PDF总页数
		 */
		public int getPdfNumPages()
		{
			// Returns 0 until openPdf succeeds, so a batch load before that produces an empty
			// array.
			if(mCurrentOpenPdfFile!=null)
			{
				return mCurrentOpenPdfFile.getNumPages();
			}
			return 0;
		}
	
		
		/**
		 * 批量加载PDF的所有页
		 * @param listener	加载页状态的监听器
		 * @param zoom	加载的不同大小的图片
		 */
		public void loadAllPdfPageImages(final OnLoadPdfImageListener listener,float zoom)
		{
			// A call made while a batch is running is ignored, and its listener receives no
			// callbacks.
			if(mCurrentLoadPdfPagesTask!=null)
			{
				return;
			}
			final  AsyncTask<Float, Void, Bitmap[]> loadTask=new AsyncTask<Float, Void, Bitmap[]>() 
			{
				private boolean mLoadFailed=false;

				@Override
				protected Bitmap[] doInBackground(Float... params) 
				{
					int numPages=getPdfNumPages();
					Bitmap[] bitmaps=new Bitmap[numPages];
					try 
					{
						for (int ii = 0; ii < numPages; ii++) 
						{
							if(listener!=null)
							{
								// Progress is reported before each page is rendered, so the first
								// call is (numPages, 1).
								listener.doInBackground(numPages,ii+1);
							}
							bitmaps[ii]=getPdfPageImage(ii+1, params[0]);
							
						}
					} catch (Exception e) 
					{
						// After an exception the remaining entries stay null, and onCompleted
						// still receives the partial array, after onErrorLoad on the UI thread.
						mLoadFailed=true;
					}finally
					{
						// This is cleared on the worker thread before onPostExecute runs, so a new
						// batch can start before this batch's onCompleted is called.
						mCurrentLoadPdfPagesTask=null;
					}
					return bitmaps;
				}
				
				protected void onPostExecute(Bitmap[]  result)
				{
					 if(listener!=null)
					 {
						 if(mLoadFailed)
							 listener.onErrorLoad();
						 listener.onCompleted(PdfOpener.this, result); 
					 }
				}
				
				protected void onPreExecute()
				{
					if(listener!=null)
					{
						listener.onPreLoad(); 
					}
				}
			};
			mCurrentLoadPdfPagesTask=loadTask;
			// The zoom reaches doInBackground as params[0].
			loadTask.execute(zoom);
		}
	 
	   /**
	     * 获取PDF指定页的Bitmap图片
	     * @param pageNumber 获取第几页
	     * @param zoom pdf页图片放大或缩小的倍数
	     * @return PDF指定页的Bitmap图片
	     */
		private Bitmap getPdfPageImage(int pageNumber, float zoom)
		{
			// Page numbers are 1-based, which is why the batch loop passes ii+1; with no file open
			// this throws NullPointerException.
			PDFPage pdfPage=mCurrentOpenPdfFile.getPage(pageNumber, true);
		    float pageWidth = pdfPage.getWidth();
		    float pageHeight = pdfPage.getHeight();
		    // 未指定固定尺寸时按页面尺寸乘以缩放倍数
		    int width=sPageImageWidth==0?(int)(pageWidth * zoom):sPageImageWidth;
		    int height=sPageImageHeight==0?(int)(pageHeight * zoom):sPageImageHeight;
		    return pdfPage.getImage(width, height, null, true, true);
		}
	
		/**
		 * 一些必要的运行设置
		 */
		public static void  init()
		{
			// These are static switches of the PDF library, so they hold for every PdfOpener and
			// every render after this call.
			PDFImage.sShowImages = true;
			PDFPaint.s_doAntiAlias = true;
			PDFFont.sUseFontSubstitution=false;
			
			HardReference.sKeepCaches = false;
		}
}
