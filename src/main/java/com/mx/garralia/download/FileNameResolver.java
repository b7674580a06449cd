/*
 * Derives a local file name for a download from the Content-Disposition header, the URL and the
 * MIME type, then re-decodes it by character set. generateFileName is static and builds the name
 * with an extension. resolveFileName runs on the lazily created singleton and builds the
 * host-to-charset table on first use. It guesses the name's current charset with detectCharset,
 * then re-reads the name's bytes either in the host's listed charset or as GBK.
 */
package com.mx.garralia.download;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.mx.melrolin.CharsetConverter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameResolver {
	private HashMap<String,String> charsetByHost;
	private static FileNameResolver instance;
	/**
	 * Both patterns require an "attachment;" prefix, so an inline disposition yields no name. The
	 * unquoted form stops at a quote or semicolon.
	 */
	private static final Pattern quotedFilenamePattern = Pattern.compile(
	"attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");
	private static final Pattern unquotedFilenamePattern = Pattern.compile(
	"attachment;\\s*filename\\s*=\\s*([^\";]*)");
	/**
	 * Matches an encoded word of the form =?charset?type?data?=, capturing the charset, type and
	 * data as groups 1 to 3.
	 */
	private static final Pattern encodedWordPattern = Pattern.compile(
			"=\\?(.*)\\?(.*)\\?(.*)\\?=");
	private FileNameResolver(){
	}
	
	public final void initHostCharsets(){
		charsetByHost = new HashMap<String, String>();
		charsetByHost.put("www.apkok.com", "UTF-8");
		charsetByHost.put("bbs.browser.example", "UTF-8");
		charsetByHost.put("cdn.baidupcs.com", "UTF-8");
	}
	
	/**
	 * Double-checked creation under the class lock; the host table is not built here but on the
	 * first resolveFileName call.
	 */
	public static FileNameResolver getInstance(){
		if (instance == null) {
			synchronized (FileNameResolver.class) {
				if (instance == null) {
					instance = new FileNameResolver();
				}
			}
		}
		return instance;
	}
	
	private static final String tag = FileNameResolver.class.getSimpleName();
	
	private static String extractHost(String rawUrl) {	
		try {
			return new URL(rawUrl).getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	public static String generateFileName(String url, String contentDisposition, String mimeType) {
		String fileName = null;
		String quoteFileName=null;
		// Extract file name from content disposition header field
		if (contentDisposition != null) {
			quoteFileName = parseContentDisposition(contentDisposition);
			if(quoteFileName!=null){
				Matcher encodeMatcher = encodedWordPattern.matcher(quoteFileName);
				if(encodeMatcher.find()){
					String charsetName = encodeMatcher.group(1);
					String encodeType = encodeMatcher.group(2);
					String encodeData = encodeMatcher.group(3);
					// Only the "B" type is decoded; any other type keeps the whole matched text as
					// the name.
					if(encodeType.equalsIgnoreCase("B")){
						quoteFileName = CharsetConverter.decodeBase64(encodeData, charsetName);
					}
				}
			}
			if (quoteFileName != null) {
				fileName = quoteFileName;
				// Keeps only the part after the last slash, so "dir/a.txt" becomes "a.txt".
				int index = fileName.lastIndexOf('/') + 1;
				if (index > 0) {
					fileName = fileName.substring(index);
				}
				// A name that already has an extension is used as is
				if(fileName.contains(".")){
					return fileName;
				}
			}
		}
		if (fileName == null) {
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				int queryIndex = decodedUrl.indexOf('?');
				if (queryIndex > 0) {
					decodedUrl = decodedUrl.substring(0, queryIndex);
				}
				if (!decodedUrl.endsWith("/")) {
					int index = decodedUrl.lastIndexOf('/') + 1;
					if (index > 0) {
						fileName = decodedUrl.substring(index);
					}
				}
			}
		}
		if (fileName == null) {
			fileName = "downloadfile";
		}
		// This is the first dot. Header names containing a dot have already returned, so the dot
		// branch only sees URL-derived names.
		int extensionIndex = fileName.indexOf('.');
		String extension = null;
		if (extensionIndex < 0) {
			if(mimeType!=null){
				extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
				if (extension != null) {
					extension = "." + extension;
				}
			}
			if (extension == null) {
				if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
					if (mimeType.equalsIgnoreCase("text/html")) {
						extension = ".html";
					} else {
						extension = ".txt";
					}
				} else {
					extension = "";
				}
			}
		} else {
			if(mimeType != null){
				// If the last extension's known type differs from mimeType, mimeType's own
				// extension replaces it. Otherwise everything from the first dot is kept:
				// "a.tar.gz" splits into "a" and ".tar.gz".
				int lastDotIndex = fileName.lastIndexOf(".");
				String extensionName = fileName.substring(lastDotIndex + 1);
				String extensionType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extensionName);
				if(extensionType!=null && !extensionType.equalsIgnoreCase(mimeType)){
					extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
					if(extension != null){
						extension = "." + extension;
					}
				}
			}
			if(extension == null){
				extension = fileName.substring(extensionIndex);
			}
			fileName = fileName.substring(0, extensionIndex);
		}
		return fileName + extension;
	}
			
	private static String parseContentDisposition(String contentDisposition) {
		try {
			// The quoted form is tried first so a quoted value is not cut short by the unquoted
			// pattern.
			Matcher m = quotedFilenamePattern.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);				
			}
			m = unquotedFilenamePattern.matcher(contentDisposition);
			if (m.find()) {
				return m.group(1);
			}
		} catch (IllegalStateException ex) {
			//do nothing
		}
		return null;
	}
	private static String detectCharset(String str)
	{
		// Tries GB2312, ISO-8859-1, UTF-8 and GBK in order and returns the first whose
		// encode-decode round trip reproduces the string, or "" if none does. An ASCII-only name
		// already passes as GB2312.
		String encode = "GB2312";
		try
		{
			if (str.equals(new String(str.getBytes(encode), encode)))
			{
				return encode;
			}
		}
		catch (Exception exception)
		{
		}
		encode = "ISO-8859-1";
		try
		{
			if (str.equals(new String(str.getBytes(encode), encode)))
			{
				return encode;
			}
		}
		catch (Exception exception)
		{
		}
		encode = "UTF-8";
		try
		{
			if (str.equals(new String(str.getBytes(encode), encode)))
			{
				return encode;
			}
		}
		catch (Exception exception)
		{
		}
		encode = "GBK";
		try
		{
			if (str.equals(new String(str.getBytes(encode), encode)))
			{
				return encode;
			}
		}
		catch (Exception exception)
		{
		}
		return "";
	}
	public final String resolveFileName(String url,String contentDisposition,String
			mimetype,String fileName){
		if(charsetByHost == null){
			initHostCharsets();
		}
		
		if(fileName==null){
			fileName = generateFileName(url, contentDisposition, mimetype);
		}
		
		String host = extractHost(url);
		String encoding = detectCharset(fileName);
		// For a listed host, the bytes in the detected charset are decoded with the host's
		// charset; an ASCII name detected as GB2312 comes back unchanged as UTF-8.
		if(charsetByHost.containsKey(host)){
			try {
				fileName = new String(fileName.getBytes(encoding), charsetByHost.get(host));
			} catch (UnsupportedEncodingException e) {
				
			}
		}else{
			try {
				// A Latin-1 match means every character fits in one byte, and those bytes are
				// re-read as GBK.
				if(encoding.equals("ISO-8859-1")){
					fileName = new String(fileName.getBytes(encoding), "gbk");
				}else if (encoding.equalsIgnoreCase("gb2312") || encoding.equalsIgnoreCase("gbk")
						|| encoding.equals("UTF-8"))
				{
					// Already GBK-compatible or decoded as UTF-8, keep as is
				}
				else
				{
					fileName = new String(fileName.getBytes(encoding), "gbk");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return fileName;
	}
}
