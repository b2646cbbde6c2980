/*
 * Wraps the Android Storage Access Framework for B4A code. Three dialog methods start a system
 * picker through startActivityForResult. When the picker returns, the callback stores the chosen
 * URI in selectedURI and raises the named event with that string. The write methods then put text
 * or bytes under a picked directory tree or into a picked document, and the read methods open or
 * fully read a picked document. Each dialog call replaces the shared callback and may replace the
 * shared module and event name, so a result is handled as configured by the most recent call. The
 * write methods return 0 on success and 1 on any failure.
 */
package com.dorravia.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.IOnActivityResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

@BA.ShortName("RSExternalWriter")
public class ExternalWriter   {

    /**
     * Holds the string form of the last URI returned by a picker. It stays null until a picker
     * returns with anything other than a cancel.
     */
    public String selectedURI=null;

    static Activity bpa =null;    
    private static final int SYNTAX_DELAY_MILLIS_LONG = 1500;
    private static final int SYNTAX_DELAY_MILLIS_SHORT = 250;
    private static final int CHARS_TO_COLOR = 2500;
    private static final int READ_REQUEST_CODE = 42;
    private static final int ID_SELECT_ALL = android.R.id.selectAll;
    private static final int ID_COPY = android.R.id.copy;
    private static final int ID_CUT = android.R.id.cut;
    private static final int ID_PASTE = android.R.id.paste;
    private static final int SELECT_FILE_CODE = 121;


    private static final int CREATE_REQUEST_CODE = 43;
    private static final int SAVE_AS_REQUEST_CODE = 44;

    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_CHOOSE_DRIVE = 1;
    static final int REQUEST_WRITE = 42;
 	
    
    public String URIFromFile(String Path)
    {
    	Uri u=  Uri.fromFile(new File(Path));
    	return u.toString();
    }
    
	/**
	 * Expects a directory tree URI such as OpenURIDialog returns, and writes Data as a new
	 * document named Filename inside it. Returns 1 when URI is null or when creating or writing
	 * the document fails.
	 */
	public int WriteTextToUri(String URI, String Filename, String Data) 
	{
	if (URI != null )
	    {
	            Uri treeUri =Uri.parse(URI);
	            // Use the provided utility method to parse the result
	            DocumentFile pickedDir = DocumentFile.fromTreeUri(BA.applicationContext, treeUri);
	            // Remove an existing file of the same name first
	            try {
	            	// Deleting first means createFile always starts a fresh document. When no file
	            	// of that name exists, findFile gives null, and the resulting
	            	// NullPointerException is swallowed on purpose.
	            	pickedDir.findFile(Filename).delete();
	            }
	            catch (Exception e) {}
	            
	            // createFile can return null. newFile.getUri() then throws NullPointerException,
	            // which is why the multi-catch below includes it and the method ends with 1.
	            DocumentFile newFile = pickedDir.createFile("", Filename);
	            try {
	                // No charset is given, so the platform default is used, which on Android is
	                // UTF-8.
	                OutputStreamWriter out =
	                        new OutputStreamWriter(BA.applicationContext.getContentResolver()
	                                .openOutputStream(newFile.getUri()));
	                out.write(Data);
	                out.close();
	                return 0;
	            } catch (FileNotFoundException e) {
	         	   BA.LogError("FileNotFound") ;
	            } catch (IOException | NullPointerException e) {
	         	   BA.LogError("ioException") ;
	            }
	        }

		return 1;
	}
	
	/**
	 * Same delete, create and write sequence as WriteTextToUri, but the array is written unchanged
	 * with no character encoding.
	 */
	public int WriteBytesToUri(String URI, String Filename, byte[] Data) 
	{
	if (URI != null )
	    {
	            Uri treeUri =Uri.parse(URI);
	            // Use the provided utility method to parse the result
	            DocumentFile pickedDir = DocumentFile.fromTreeUri(BA.applicationContext, treeUri);
	            // Remove an existing file of the same name first
	            try {
	            	pickedDir.findFile(Filename).delete();
	            }
	            catch (Exception e) {}
	            
	            DocumentFile newFile = pickedDir.createFile("", Filename);
	            try {
	            	DataOutputStream out =
	            			new DataOutputStream(BA.applicationContext.getContentResolver()
		                        .openOutputStream(newFile.getUri()));
	                out.write(Data);
	                out.close();
	                return 0;
	            } catch (FileNotFoundException e) {
	         	   BA.LogError("FileNotFound") ;
	            } catch (IOException | NullPointerException e) {
	         	   BA.LogError("ioException") ;
	            }
	        }

		return 1;
	}
	
	
	/**
	 * Shared by all three dialogs. Each call replaces the callback, so only the latest pending
	 * dialog's handler is registered.
	 */
	private IOnActivityResult iOnActivityResult;
	private Object _ProcModul;
	private String _ProcEventName;
	
	/**
	 * The result arrives later, after the picker closes. If EventName has no matching sub, the
	 * previous module and event name are kept (null on first use), so selectedURI is still set but
	 * no event may fire.
	 */
	public void OpenURIDialog(final BA pBA,Object Modul,String EventName)
	{
		if (pBA.subExists(EventName)) {
		  _ProcModul= Modul;
		  _ProcEventName =EventName;
		}
		
		iOnActivityResult= new IOnActivityResult() {
			
			@Override
			public void ResultArrived(int pResultCode, Intent pIntent) {
				if (pResultCode!=Activity.RESULT_CANCELED) {
					Uri treeUri = pIntent.getData();
					selectedURI = treeUri.toString();
					if (_ProcModul!=null)
					{
						// The event carries a single argument, the URI string. Exceptions thrown
						// while raising it are ignored.
						if(_ProcEventName.length()>0)
						try {
					     pBA.raiseEvent(ExternalWriter.this, _ProcEventName, selectedURI);
						}
						catch (Exception e) {}					
					}
				}
			}
		};
		  Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		  // The directory MIME type is only set when SDK_INT is above 19.
		  if (Build.VERSION.SDK_INT>19) {
		   intent.setType(DocumentsContract.Document.MIME_TYPE_DIR);
		  }
		  // Extra read by the system picker that asks it to list device storage roots as well.
		  intent.putExtra("android.content.extra.SHOW_ADVANCED",true);   
		 
		  pBA.startActivityForResult(iOnActivityResult, intent);		  
	}
	
	
	/**
	 * Lets the user choose a location and name for a new document, with defaultFileName prefilled
	 * through EXTRA_TITLE. The returned single-document URI suits WriteBytesToFileUri rather than
	 * the tree-based writers. Unlike OpenURIDialog, selectedURI is only updated when a module was
	 * registered and the event name is non-empty.
	 */
	public void OpenCreateFileDialog(final BA pBA,Object Modul,String EventName,String defaultFileName) {
		
		if (pBA.subExists(EventName)) {
			  _ProcModul= Modul;
			  _ProcEventName =EventName;
			}
		
		iOnActivityResult= new IOnActivityResult() {
			
			@Override
			public void ResultArrived(int pResultCode, Intent pIntent) {
				if (pResultCode!=Activity.RESULT_CANCELED) {
					Uri treeUri = pIntent.getData();
					if (_ProcModul!=null)
					{
						if(_ProcEventName.length()>0)
							try {
								// Parsing the string form yields a Uri equal to the one returned,
								// so selectedURI matches what the picker gave.
								Uri fileuri =Uri.parse(treeUri.toString());
								selectedURI = fileuri.toString();
								pBA.raiseEvent(ExternalWriter.this, _ProcEventName, selectedURI);
							}
						catch (Exception e) {
							
							BA.LogError("FAILED"+e.getMessage()+" "+e.getCause());
							
						}
					    }
				}
			}
		};
		

		Intent intent= new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.putExtra("android.content.extra.SHOW_ADVANCED",true);
		intent.putExtra("android.content.extra.SHOW_FILESIZE",true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
	    
		intent.putExtra(Intent.EXTRA_TITLE, defaultFileName);		
		
		pBA.startActivityForResult(iOnActivityResult, intent);
	}


	
	/**
	 * Same flow as OpenCreateFileDialog but with ACTION_OPEN_DOCUMENT, so the user picks an
	 * existing document. Its URI can be passed to ReadBytesFromFileUri or OpenStreamFromURI.
	 */
	public void OpenLoadFileDialog(final BA pBA,Object Modul,String EventName,String defaultFileName) {
		
		if (pBA.subExists(EventName)) {
			  _ProcModul= Modul;
			  _ProcEventName =EventName;
			}
		
		iOnActivityResult= new IOnActivityResult() {
			
			@Override
			public void ResultArrived(int pResultCode, Intent pIntent) {
				if (pResultCode!=Activity.RESULT_CANCELED) {
					Uri treeUri = pIntent.getData();
					if (_ProcModul!=null)
					{
						if(_ProcEventName.length()>0)
							try {
								Uri fileuri =Uri.parse(treeUri.toString());
								selectedURI = fileuri.toString();
								pBA.raiseEvent(ExternalWriter.this, _ProcEventName, selectedURI);
							}
						catch (Exception e) {BA.LogError("FAILED"+e.getMessage()+" "+e.getCause());}					 
					}
				}
			}
		};
		

		Intent intent= new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.putExtra("android.content.extra.SHOW_ADVANCED",true);
		intent.putExtra("android.content.extra.SHOW_FILESIZE",true);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
	    
		intent.putExtra(Intent.EXTRA_TITLE, defaultFileName);		
		
		pBA.startActivityForResult(iOnActivityResult, intent);
	}

	/**
	 * Overwrites the single document named by URI with Data. Returns 0 after a full write, or 1
	 * when URI is null or opening or writing fails.
	 */
	public int WriteBytesToFileUri(String URI, byte[] Data) 
	{
		if (URI != null )
		    {
		            Uri treeUri =Uri.parse(URI);
		            
		          try{
		           
		            // Attempts to remove the old file through its path first. Failures here are
		            // only logged and do not stop the write below.
		            File file= new File(  treeUri.getPath());
		           
		            file.delete();
		            if (file.exists()) {
		            	file.getCanonicalFile().delete();
		            	if (file.exists()){
		            		// deleteFile only removes a file with this name from the app's private
		            		// files directory.
		            		BA.applicationContext. deleteFile (file.getName());
		            	}
		            }
		          }
		          catch (Exception e)
		          {BA.LogError("Error deleting file");}
		          
		          try{
		        
		        	  // Mode "wt" opens for writing with truncation, so old content is replaced
		        	  // even when the deletions above had no effect.
		        	  ParcelFileDescriptor pfd = BA.applicationContext.getContentResolver().openFileDescriptor(Uri.parse(URI), "wt");
		        	  FileOutputStream out =new FileOutputStream(pfd.getFileDescriptor())  ;
				 out.write(Data);
		                out.close();
		                pfd.close();
		                return 0;
		                
		            } catch (FileNotFoundException e) {
		         	   BA.LogError("FileNotFound") ;
		         	  	         	  
		            } catch (IOException e) {
		         	   BA.LogError("ioException") ;
		            } catch (Exception e) {
			         	   BA.LogError(e.getMessage()) ;
			         	  	         	  
			            }
		        }

			return 1;
	    }
	
	/**
	 * Returns null when the provider cannot open the URI. The caller owns the returned stream and
	 * must close it.
	 */
	public InputStream  OpenStreamFromURI(String URI) 
	{
		InputStream iStream =null;
       	
			try {
				iStream = BA.applicationContext.getContentResolver().openInputStream(Uri.parse(URI));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
	   
		return iStream;
	}
	
	/**
	 * Reads the whole document into memory in 1024-byte chunks; for example, a 2500-byte file
	 * could arrive as 1024, 1024 and 452 bytes before read returns -1. Returns null for a null URI
	 * or after any logged exception.
	 */
	public byte[] ReadBytesFromFileUri(String URI) 
	{
		try {
       	if (URI != null )
		    {
            	InputStream iStream =null;

            	iStream = BA.applicationContext.getContentResolver().openInputStream(Uri.parse(URI));

           	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
           	  
           	    int bufferSize = 1024;
           	    byte[] buffer = new byte[bufferSize];
           	  
           	    int len = 0;
           	    while ((len = iStream.read(buffer)) != -1) {
           	        byteBuffer.write(buffer, 0, len);
           	    } 
           	 iStream.close();
           	 return byteBuffer.toByteArray();
            	 }
           	
		
		} catch (Exception e) {
       	   BA.LogError(e.getMessage()) ;
	         	  	         	  
	            }
		   
		return null;
	}
    
}
