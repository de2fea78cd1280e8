/*
 * Calls a SOAP web service from background tasks and reports each outcome to a TaskListener. Each
 * public static method builds a one-shot AsyncTask and starts it at once. In every task,
 * doInBackground sends one named operation to a single endpoint inside a SOAP 1.1 envelope with
 * dotNet set, and either returns the reply or keeps the exception. onPostExecute then runs on the
 * UI thread: it converts the reply, saves some results through DatabaseHandler and calls the
 * listener. The splash download starts a second task that fetches the image at the returned URL
 * and stores it as Base64 PNG text.
 */
package com.brisabex.sitce.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.brisabex.sitce.db.Constants;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PackageDownloader {
    /**
     * Used both as the namespace of each SoapObject request and as the prefix of its SOAPAction
     * string, so the two always agree; for example the actions request is sent with the action
     * NAMESPACE + "getActions".
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * Every SOAP task posts to this one endpoint, and its host is read from Constants.HOST when
     * the class loads.
     */
    private static final String URL = "http://" + Constants.HOST + "/scanservice/Service1.asmx";
    /**
     * These operation names are sent as written and must match the server's operation names
     * exactly, spelling included.
     */
    private static final String SPLASH_METHOD_NAME  = "LauchImageURL";
    private static final String MANUAL_METHOD_NAME  = "getUserManul";
    private static final String ACTION_METHOD_NAME  = "getActions";
    private static final String PRODUCT_METHOD_NAME  = "getProducts";
    public static final String SAVE_FAV_ACTION_METHOD_NAME  = "saveFavouriteActions";
    public static final String SAVE_FAV_PRODUCT_METHOD_NAME  = "saveFavouriteProducts";
    public static final String SAVE_QRCODE_METHOD_NAME  = "saveQRData";
    /**
     * Given as the timeout to every HttpTransportSE this class creates.
     */
    private static final int timeout = 100000;


    /**
     * Returns at once. The listener later gets the splash image URL, while the image itself is
     * fetched and stored by a chained task that has no callback.
     */
    public static void downloadSplash(TaskListener listener) {
        new DownloadSplashTask(listener).execute();
    }

    /**
     * On success the manual text is saved to the database before the listener receives the same
     * text.
     */
    public static void downloadManual(TaskListener listener) {
        new DownloadManualTask(listener).execute();
    }

    /**
     * LoginUser is the task's only execute argument and goes out as the "LoginUser" request
     * property.
     */
    public static void downloadActions(TaskListener listener,String LoginUser) {
        new DownloadActionsTask(listener).execute(LoginUser);
    }

    /**
     * On success the listener gets LoginUser back, not the product list, which only goes to the
     * database.
     */
    public static void downloadProducts(TaskListener listener,String LoginUser) {
        new DownloadProductsTask(listener).execute(LoginUser);
    }

    /**
     * The arguments are kept by the task constructor, so execute is called with no parameters.
     */
    public static void postFavouriteAction(TaskListener listener,String aproduct,String VisitorQR,String ExhibitorQRcode) {
        new PostFavouriteActionTask(listener,aproduct,VisitorQR,ExhibitorQRcode).execute();
    }

    public static void postFavouriteProduct(TaskListener listener,String aproduct,String VisitorQR,String ExhibitorQRcode) {
        new PostFavouriteProductTask(listener,aproduct,VisitorQR,ExhibitorQRcode).execute();
    }

    /**
     * All four strings go out unchanged, so datetime reaches the server in whatever format the
     * caller used.
     */
    public static void postQRData(TaskListener listener,String QR,String datetime,String userType,String UserQR) {
        new PostQRDataTask(listener,QR,datetime,userType,UserQR).execute();

    }
    /**
     * One callback shared by all tasks. The result is a String, a JSONArray or null depending on
     * the task. It is called from onPostExecute, so always on the UI thread, and only when a
     * listener was given.
     */
    public interface TaskListener {
        void onTaskResult(boolean success, Object result);
    }

    /**
     * Returns true only when an active network exists and is connected. A missing
     * ConnectivityManager or no active network gives false. Every check is logged.
     */
    public static boolean isConnectedToInternet(Activity activity) {
        NetworkInfo networkInfo = getActiveNetwork(activity);
        boolean connected = networkInfo != null && networkInfo.isConnected();
        Log.e("", "isConnectedToInternet: " + connected);
        return connected;
    }

    /**
     * Returns null when the connectivity service is unavailable, and the caller treats that the
     * same as being offline.
     */
    private static NetworkInfo getActiveNetwork(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    //----------------------------------------------------------------------------------------------
    // TASKS
    //----------------------------------------------------------------------------------------------

    static class DownloadSplashTask extends AsyncTask<Void,Void,SoapPrimitive> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these two in that
         * order. Any failure ends up here, including a ClassCastException when the reply is not a
         * primitive.
         */
        private Exception exception;
        TaskListener listener;

        DownloadSplashTask(TaskListener listener) {
            this.listener = listener;
        }

        /**
         * Sends a request with no parameters and expects a single primitive value, the image URL.
         * ht.debug only keeps request and response dumps on the transport object.
         */
        protected SoapPrimitive doInBackground(Void... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, SPLASH_METHOD_NAME);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                ht.debug = true;
                String method   = NAMESPACE + SPLASH_METHOD_NAME;
                ht.call(method, envelope);

                return (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * The URL goes to DownloadImagesTask and to the listener at the same moment. The listener
         * does not wait for the image, so it cannot assume the splash image is already stored.
         */
        protected void onPostExecute(SoapPrimitive response) {
            if (exception == null && response != null) {
                String url = response.toString();
                Log.e("", "DownloadSplashTask RESPONSE " + url);

                new DownloadImagesTask().execute(url);
                if (listener != null)
                    listener.onTaskResult(true, url);
            } else {
                Log.e("", "DownloadSplashTask error: " + exception);
                if (listener != null)
                    listener.onTaskResult(false, null);
            }
        }
    }

    /**
     * Fetches the manual as escaped markup, turns it back into XML that can be parsed, and returns
     * the text of its body element with the inline tags restored.
     */
    static class DownloadManualTask extends AsyncTask<Void,Void,String> {

        private Exception exception;
        TaskListener listener;

        DownloadManualTask(TaskListener listener) {
            this.listener = listener;
        }

        protected String doInBackground(Void... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, MANUAL_METHOD_NAME);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                String method   = NAMESPACE + MANUAL_METHOD_NAME;
                ht.call(method, envelope);
                SoapPrimitive resultString = (SoapPrimitive)envelope.getResponse();

                // The first block undoes the '$' escapes, so "$ltb$gtHi$lt/b$gt" becomes
                // "<b>Hi</b>". It then removes every backslash.
                String stringReceived = resultString.toString();
                // The server escapes markup with '$' entities; undo that, then mask the
                // inline tags so the body parses as a single text node.
                stringReceived = stringReceived.replace("$lt","<");
                stringReceived = stringReceived.replace("$amp","&");
                stringReceived = stringReceived.replace("$gt",">");
                stringReceived = stringReceived.replace("$quot","\"");
                stringReceived = stringReceived.replace("$apos","\'");
                stringReceived = stringReceived.replace("\\","");

                stringReceived = stringReceived.replace("></",">");
                // Together with the later masking, a "<br>" becomes "<br></br>", then "|br^|/br^",
                // and after parsing comes back as "<br></br>".
                stringReceived = stringReceived.replace("<br>","<br></br>");

                stringReceived = stringReceived.replace("<p>","|p^");
                stringReceived = stringReceived.replace("</p>","|/p^");
                stringReceived = stringReceived.replace("<b>","|b^");
                stringReceived = stringReceived.replace("</b>","|/b^");
                stringReceived = stringReceived.replace("<br>","|br^");
                stringReceived = stringReceived.replace("</br>","|/br^");

                // After masking, the body has no child elements, so its content parses as one text
                // node; for example "<b>Hi</b>" is now "|b^Hi|/b^".
                StringReader sr = new StringReader(stringReceived);


                InputSource is = new InputSource(sr);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    Document d = builder.parse(is);
                    // normalize merges adjacent text nodes, so getFirstChild holds the whole
                    // masked body text rather than only its first piece.
                    d.getDocumentElement().normalize();
                    NodeList body = d.getElementsByTagName("body");
                    // If the document has no body element, item(0) is null, and the resulting
                    // NullPointerException reaches the outer catch, so the task is reported as
                    // failed.
                    Element p = (Element)body.item(0);
                    String pText = p.getFirstChild().getNodeValue();
                    // Every '|' and '^' in the text becomes '<' or '>', including any that were
                    // part of the content itself.
                    pText = pText.replace("|","<");
                    pText = pText.replace("^",">");
                    return pText;
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParserConfigurationException e1) {
                    e1.printStackTrace();
                }
                // Reached only when parsing or parser setup fails. The string returned is the
                // unescaped text with its "|p^"-style markers still in place, and it is still
                // treated as success.
                return stringReceived;
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * Success is decided only by the absence of an exception. The text is stored before the
         * listener runs, so the listener can read it back from the database.
         */
        protected void onPostExecute(String response) {
            if (exception == null) {
                DatabaseHandler.getInstance().storeManual(response);
                if (listener != null)
                    listener.onTaskResult(true, response);
            } else {
                if (listener != null)
                    listener.onTaskResult(false, null);
                Log.e("", "DownloadManualTask error: " + exception);
            }
        }
    }

    /**
     * Turns a two-level SOAP result into a JSON array of {id, name} objects and caches it for the
     * logged-in user.
     */
    static class DownloadActionsTask extends AsyncTask<String,Void,SoapObject> {

        private Exception exception;
        TaskListener listener;

        DownloadActionsTask(TaskListener listener) {
            this.listener = listener;
        }

        /**
         * urls[0] is the login user passed in by downloadActions. Calling execute without an
         * argument throws inside the try and is reported as a failure.
         */
        protected SoapObject doInBackground(String... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, ACTION_METHOD_NAME);
                request.addProperty("LoginUser", urls[0]);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                String method   = NAMESPACE + ACTION_METHOD_NAME;
                ht.call(method, envelope);

                return (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * The casts expect each child of the response to hold rows, and each row's first two
         * properties to be primitives: the id and the name. For example, one group with two rows
         * gives a two-element array of {"id","name"} objects.
         */
        protected void onPostExecute(SoapObject response) {
            if (exception == null && response != null) {
                JSONArray arr = new JSONArray();
                for(int i=0;i<response.getPropertyCount();i++) {
                    SoapObject pii = (SoapObject) response.getProperty(i);
                    for(int j=0;j<pii.getPropertyCount();j++) {
                        SoapObject pii1 = (SoapObject) pii.getProperty(j);
                        SoapPrimitive actionId = (SoapPrimitive)pii1.getProperty(0);
                        SoapPrimitive actionName = (SoapPrimitive)pii1.getProperty(1);
                        JSONObject dict = new JSONObject();
                        dict.put("id",actionId.toString());
                        dict.put("name",actionName.toString());
                        arr.add(dict);
                    }
                }
                // An empty result leaves the stored actions as they were, but the listener still
                // gets success and the empty array.
                if (arr.size()>0) {
                    DatabaseHandler.getInstance().setExhibitorActions(arr);
                }
                Log.e("", "DownloadActionsTask RESPONSE " + arr.toJSONString());
                if (listener != null)
                    listener.onTaskResult(true, arr);
            } else {
                Log.e("", "DownloadActionsTask error: " + exception);
                if (listener != null)
                    listener.onTaskResult(false, null);
            }
        }
    }

    /**
     * Like DownloadActionsTask for products, but a group may hold a plain status value instead of
     * product rows.
     */
    static class DownloadProductsTask extends AsyncTask<String,Void,SoapObject> {
        /**
         * Keeps the login user so onPostExecute can hand it back to the listener.
         */
        String data;
        private Exception exception;
        TaskListener listener;

        DownloadProductsTask(TaskListener listener) {
            this.listener = listener;
        }

        protected SoapObject doInBackground(String... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, PRODUCT_METHOD_NAME);
                request.addProperty("LoginUser", urls[0]);
                data = urls[0];

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                String method   = NAMESPACE + PRODUCT_METHOD_NAME;
                ht.call(method, envelope);

                return (SoapObject) envelope.getResponse();
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * Only the exception is checked before the response is read.
         */
        protected void onPostExecute(SoapObject response) {
            if (exception == null) {
                JSONArray arr = new JSONArray();
                for(int i=0;i<response.getPropertyCount();i++) {
                    SoapObject pii = (SoapObject) response.getProperty(i);
                    for(int j=0;j<pii.getPropertyCount();j++) {
                        // "Duplicate" and "Invalid Company" report failure with that text. "No
                        // Product Company" reports success with the login user. Any other value
                        // reports failure with the login user. Processing stops at the first
                        // status value, and rows collected before it are never stored.
                        if (SoapPrimitive.class.isInstance(pii.getProperty(j))) {
                            // A plain value instead of a product row is a status message from the server
                            SoapPrimitive pii1 = (SoapPrimitive) pii.getProperty(j);
                            if (listener != null) {
                                if (pii1.toString().equals("Duplicate")) {
                                    listener.onTaskResult(false, "Duplicate");
                                    return;
                                } else if (pii1.toString().equals("Invalid Company")) {
                                    listener.onTaskResult(false, "Invalid Company");
                                    return;
                                } else if (pii1.toString().equals("No Product Company")) {
                                    Log.e("", "NO PRODUCT COMPANY!");
                                    listener.onTaskResult(true, data);
                                    return;
                                } else {
                                    listener.onTaskResult(false, data);
                                    return;
                                }
                            }
                            // With no listener, a status value just ends processing and nothing is
                            // stored.
                            return;
                        } else if (SoapObject.class.isInstance(pii.getProperty(j))) {
                            SoapObject pii1 = (SoapObject) pii.getProperty(j);
                            SoapPrimitive actionId = (SoapPrimitive) pii1.getProperty(0);
                            SoapPrimitive actionName = (SoapPrimitive) pii1.getProperty(1);
                            JSONObject dict = new JSONObject();
                            dict.put("id", actionId.toString());
                            dict.put("name", actionName.toString());
                            arr.add(dict);
                        }
                    }
                }
                // Products are stored only when at least one row was found. Either way the
                // listener gets success with the login user.
                if (arr.size()>0) {
                    DatabaseHandler.getInstance().setExhibitorProducts(arr);
                    Log.e("", "DownloadProductsTask RESPONSE " + arr.toJSONString());
                }
                if (listener != null)
                    listener.onTaskResult(true, data);
            } else {
                if (listener != null)
                    listener.onTaskResult(false, null);
                Log.e("", "DownloadProductsTask error: " + exception);
            }
        }
    }
    /**
     * Saves one favourite action linking a visitor code to an exhibitor code, and reports the
     * server's text reply.
     */
    static class PostFavouriteActionTask extends AsyncTask<Void,Void,SoapPrimitive> {

        private Exception exception;
        private TaskListener listener;
        private String Anaction;
        private String VisitorQR;
        private String ExhibitorQRCode;

        PostFavouriteActionTask(TaskListener listener,String Anaction,String VisitorQR,String ExhibitorQRcode) {
            this.Anaction = Anaction;
            this.VisitorQR = VisitorQR;
            this.ExhibitorQRCode = ExhibitorQRcode;
            this.listener = listener;
        }

        /**
         * Property names must match the server's parameter names, which is why the key is
         * "ExhibitorQRcode" with a lowercase c while the field is ExhibitorQRCode.
         */
        protected SoapPrimitive doInBackground(Void... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, SAVE_FAV_ACTION_METHOD_NAME);
                request.addProperty("Anaction",Anaction);
                request.addProperty("VisitorQR", VisitorQR);
                request.addProperty("ExhibitorQRcode", ExhibitorQRCode);
                Log.e("","PostFavouriteActionTask: Anaction: "+Anaction+" VisitorQR: "+VisitorQR+" ExhibitorQRCode: "+ExhibitorQRCode);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                String method   = NAMESPACE + SAVE_FAV_ACTION_METHOD_NAME;
                ht.call(method, envelope);

                return (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * A null reply without an exception also counts as failure, so the listener only ever gets
         * success together with a non-null string.
         */
        protected void onPostExecute(SoapPrimitive response) {
            if (exception == null && response != null) {
                String result = response.toString();
                Log.e("", "PostFavouriteActionTask RESPONSE " + result);
                if (listener != null)
                    listener.onTaskResult(true,result);
            } else {
                Log.e("", "PostFavouriteActionTask error: " + exception);
                if (listener != null)
                    listener.onTaskResult(false,null);
            }
        }
    }
    /**
     * Same flow as PostFavouriteActionTask, but it calls the save-products operation and sends the
     * selection as "aproduct".
     */
    static class PostFavouriteProductTask extends AsyncTask<Void,Void,SoapPrimitive> {

        private Exception exception;
        private TaskListener listener;
        private String aproduct;
        private String VisitorQR;
        private String ExhibitorQRCode;

        PostFavouriteProductTask(TaskListener listener,String aproduct,String VisitorQR,String ExhibitorQRcode) {
            this.aproduct = aproduct;
            this.VisitorQR = VisitorQR;
            this.ExhibitorQRCode = ExhibitorQRcode;
            this.listener = listener;
        }

        /**
         * The reply must be a primitive. Any other reply type fails the cast and is recorded as
         * the exception.
         */
        protected SoapPrimitive doInBackground(Void... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, SAVE_FAV_PRODUCT_METHOD_NAME);
                request.addProperty("aproduct",aproduct);
                request.addProperty("VisitorQR", VisitorQR);
                request.addProperty("ExhibitorQRcode", ExhibitorQRCode);
                Log.e("","PostFavouriteProductTask: aproduct: "+aproduct+" VisitorQR: "+VisitorQR+" ExhibitorQRCode: "+ExhibitorQRCode);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                String method   = NAMESPACE + SAVE_FAV_PRODUCT_METHOD_NAME;
                ht.call(method, envelope);

                return (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * Success passes the reply's string form; failure passes null, whatever the cause.
         */
        protected void onPostExecute(SoapPrimitive response) {
            if (exception == null && response != null) {
                String result = response.toString();
                Log.e("", "PostFavouriteProductTask RESPONSE " + result);
                if (listener != null)
                    listener.onTaskResult(true,result);
            } else {
                Log.e("", "PostFavouriteProductTask error: " + exception);
                if (listener != null)
                    listener.onTaskResult(false,null);
            }
        }
    }
    /**
     * Uploads one scanned code record made of the code, a timestamp, the user type and the
     * scanning user's code, and reports the server's text reply.
     */
    static class PostQRDataTask extends AsyncTask<Void,Void,SoapPrimitive> {

        private Exception exception;
        private TaskListener listener;
        private String QR;
        private String datetime;
        private String userType;
        private String UserQR;

        PostQRDataTask(TaskListener listener,String QR,String datetime,String userType,String UserQR) {
            this.QR = QR;
            this.datetime = datetime;
            this.userType = userType;
            this.UserQR = UserQR;
            this.listener = listener;
        }

        /**
         * The four values are sent under the property names the server expects. Null values are
         * passed to addProperty unchecked.
         */
        protected SoapPrimitive doInBackground(Void... urls) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, SAVE_QRCODE_METHOD_NAME);
                request.addProperty("QR",QR);
                request.addProperty("datetime", datetime);
                request.addProperty("userType", userType);
                request.addProperty("UserQR",UserQR);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE ht = new HttpTransportSE(URL,timeout);
                String method   = NAMESPACE + SAVE_QRCODE_METHOD_NAME;
                ht.call(method, envelope);

                return (SoapPrimitive) envelope.getResponse();
            } catch (Exception e) {
                this.exception = e;
                return null;
            }
        }

        /**
         * Same result rules as the favourite tasks: success only when there is no exception and
         * the reply is not null.
         */
        protected void onPostExecute(SoapPrimitive response) {
            if (exception == null && response != null) {
                String result = response.toString();
                Log.e("", "PostQRDataTask RESPONSE " + result);
                if (listener != null)
                    listener.onTaskResult(true,result);
            } else {
                Log.e("", "PostQRDataTask error: " + exception);
                if (listener != null)
                    listener.onTaskResult(false,null);
            }
        }
    }

    /**
     * Started only by DownloadSplashTask. It downloads the image at a URL and stores it as a
     * Base64 PNG string, without notifying anyone.
     */
    static class DownloadImagesTask extends AsyncTask<String,Void,Bitmap> {

        /**
         * Returns null when the download fails with an IOException (a malformed URL is also one)
         * or when decodeStream cannot decode the data. onPostExecute skips a null bitmap, so the
         * stored splash keeps its previous value.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bm = null;
            try {
                URL aURL = new URL(urls[0]);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (IOException e) {
                Log.e("Hub","Error getting the image from server : " + e.getMessage());
            }
            return bm;
        }

        /**
         * Re-encodes as PNG whatever format was downloaded. Base64.DEFAULT wraps the output into
         * lines, and the wrapped string is what gets stored.
         */
        protected void onPostExecute(Bitmap bm) {
            if (bm != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] b = baos.toByteArray();
                    String base64Bitmap = Base64.encodeToString(b, Base64.DEFAULT);


                    DatabaseHandler.getInstance().storeSplashString(base64Bitmap);


                    Log.e("","DownloadImagesTask DOWNLOADED");
            }
        }
    }
}
