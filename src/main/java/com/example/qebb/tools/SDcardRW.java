/*
 * Reads and writes text files in two places. On external storage, writeSdcard and readSdcard pass
 * text through FileDES encryption, while writeFile and readFile handle plain text and do nothing
 * or return null when storage is not mounted. writeDate and readDate use the app's private files
 * directory. initSDcardRW lazily creates one shared instance.
 */
package com.example.qebb.tools;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;

public class SDcardRW {
	
	private static SDcardRW dcardRW;
	
	public static SDcardRW initSDcardRW(){
		if(dcardRW==null)
		{
			dcardRW = new SDcardRW();
		}
		return dcardRW;
	}

	public void writeSdcard(String data,File PHOTO_DIR,String fileName) throws Exception {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// The target path is PHOTO_DIR + fileName joined as strings, so fileName needs a
			// leading separator. For example, directory "/a/b" with "x.txt" gives "/a/bx.txt".
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			//加密文件
			FileDES.getFileDESInstance("example.key").
				doEncryptFile(data, PHOTO_DIR+fileName);
			
		}
	}
	
	public String readSdcard(File f) throws Exception {

		String tmp = null;
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Returns null when external storage is not mounted.
			tmp = FileDES.getFileDESInstance("example.key").doDecryptFile(f);
		}
		return tmp;
	}
	
	public String readFile(File f){
		 
	  String s =null;
	  StringBuilder sb = new StringBuilder();
	  String tmp;
	  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		  try {
			  // Returns null when storage is unmounted or the file is missing. Lines are joined
			  // without separators, so "a\nb" reads back as "ab". After an IOException, the text
			  // read so far is returned.
			  if(f.exists()) {
				  InputStream in = new BufferedInputStream(new FileInputStream(f));
				  BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
				  while((tmp=br.readLine())!=null){
				   sb.append(tmp);
				  }
				  br.close();
				  in.close();
				 }
				 else
				 return null;
		   } catch (FileNotFoundException e) {
			   e.printStackTrace();
		   } catch (UnsupportedEncodingException e) {
			   e.printStackTrace();
		   } catch (IOException e) {
			   e.printStackTrace();
		   }
		  // 读取出错时返回已读取的部分
		  s = sb.toString();
	   }
	   return s;
	 }
	
	/**
	 * 往SD卡写不加密的文本
	 * @param data
	 * @param PHOTO_DIR
	 * @param fileName
	 */
	public void writeFile(String data,File PHOTO_DIR,String fileName){
		
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			try {
				//输出流
				FileOutputStream outStream = new FileOutputStream(
						PHOTO_DIR + fileName);
				PrintWriter pw = new PrintWriter(outStream);
				// println appends a line separator, which readFile drops again because it uses
				// readLine.
				pw.println(data); 
				pw.flush();
				pw.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 直接将数据写入到本地
	 * @param content
	 * @param fileName
	 * @param context
	 * @throws UnsupportedEncodingException 
	 * @throws IOException 
	 */
	public void writeDate(String content,String fileName,Context context) throws UnsupportedEncodingException, IOException{
		
		// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
		FileOutputStream outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			outStream.write(content.getBytes("utf-8"));
			outStream.flush();
		} finally {
			outStream.close();
		}
	
	}
	
	
	/**
	 * 直接读取本地文件
	 * @param fileName
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public String readDate(String fileName,Context context) throws IOException{
		
		FileInputStream inputStream=context.openFileInput(fileName);
		
		
		// The buffer is sized from available() and filled by one read call.
		int lenght=inputStream.available();
		
	    byte[] buffer=new byte[lenght];
	    
	   inputStream.read(buffer);
	    
	   String  content = EncodingUtils.getString(buffer, "utf-8");   
	  
	   inputStream.close();
	   return content;
		
	}
	
	
	}
