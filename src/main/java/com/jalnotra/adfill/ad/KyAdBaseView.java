/*
 * Abstract RelativeLayout base for banner ad views. On construction it reads the host Activity's
 * display metrics and sizes the ad in pixels from the density bucket. Subclasses get blocking HTTP
 * helpers (a form POST and a GET) that return the response body or null, an MD5 request token,
 * bitmap decoding, link opening and fade or 3D-rotation animations. Results are passed back
 * through notifyMsg, which posts a Message tagged with a NOTIFY code to a handler built around
 * this view. Subclasses provide layout, bitmap creation, click handling and message handling
 * through the abstract methods.
 */
package com.jalnotra.adfill.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.jalnotra.adfill.util.AdUtils;
import com.jalnotra.adfill.util.Md5Util;
import com.jalnotra.adfill.util.Rotate3dAnimation;

public abstract  class KyAdBaseView extends RelativeLayout {
	
	/**
	 * Static, so the flag is shared by every ad view in the process.
	 */
	public static boolean isTestMode = true;
	/**
	 * These defaults hold only until the constructor calls calcAdSize and replaces them with pixel
	 * sizes.
	 */
	public int adHeight = 50;
	public int adWidth = 320;
	public int screenWidth = 320;
    public int screenHeight = 480;
	public OnAdListener onAdListener = null;
	
	private double density;
	public static final int ICONID = 10001;
	public static final int TITLEID = 10002;
	public static final int SUBTITLEID = 10003;
	public static final int BEHAVICONID = 10004;
	public static final int PARENTID = 10005;
	public static final String METHODGET = "GET";
	public static final String METHODPOST = "POST";
	private Context context;
    /**
     * Values for Message.what as sent through notifyMsg.
     */
    public static final int NOTIFYRECEIVEADOK = 0;
    public static final int NOTIFYRECEIVEADERROR = 1;
    public static final int NOTIFYCONNCETFAIL = 2;

	@SuppressWarnings("deprecation")
	public KyAdBaseView(Context context) {
		super(context);
		this.context = context;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        calcAdSize(dm.densityDpi);
	}
    /**
     * Picks a base size from densityDpi, then scales it by density. For example, densityDpi 240
     * with density 1.5 takes the first branch, 50x320, which becomes 75x480 pixels.
     */
    private void calcAdSize(int densityDpi) {
    	if(densityDpi<=320) {
    		adHeight =50;
    		adWidth = 320;
    	} else if(densityDpi<=480) {
    		adHeight =75;
    		adWidth = 480;
    	} else if(densityDpi>480) {
    		adHeight =112;
    		adWidth = 720;
    	} else {
    		adHeight = 0;
    		adWidth = 0;
    	}
		adHeight = convertToScreenPixels(adHeight,this.density);
		adWidth = convertToScreenPixels(adWidth,this.density);

    }
	/**
	 * The compound assignment converts the product back to int by truncation, so 50 at density
	 * 1.33 gives 66. A density of zero or less returns the input unchanged.
	 */
	public static int convertToScreenPixels( int dipPixels,double density ) {
		if(density>0) dipPixels*=density;
		return dipPixels;
	}

	/**
	 * Hashes the concatenated request fields plus a fixed string, and the request's retry count
	 * decides which string. A null package name becomes the text "null" through String.valueOf.
	 */
	public String getMd5Token(AdRequestInfo applyAdBean) {
        String token;
        if(applyAdBean.getRetryCount()==0) token = "TOKEN_KEY_PLACEHOLDER_0";
        else token ="TOKEN_KEY_PLACEHOLDER_1";

        String str = String.valueOf(applyAdBean.getPackageName())
                + applyAdBean.getAppId()
                + applyAdBean.getAdSize()
                + applyAdBean.getModel()
                + applyAdBean.getTime()
                + token;
        return Md5Util.md5(str);
    }

	
	public abstract boolean createBitmap(Object obj);
	public abstract View initLayout(Object obj);
	public abstract void onAdClick(int type);
	public abstract void initApplyBean(int type, boolean isTestMode);
	public abstract void handlerMsgs(Message msg);
	
	/**
	 * Lines are joined without separators, so line breaks in the body are lost. The reader is not
	 * closed here.
	 */
	public static String getContentString( InputStream inStream ) throws IOException{ 
		StringBuilder contentString  = new StringBuilder(); 
		BufferedReader br = new BufferedReader( new InputStreamReader(inStream, "utf-8") ); 
		String line = br.readLine(); 
		while( line != null  ){ 
			contentString.append(line); 
			line = br.readLine(); 
		}
		return contentString.toString(); 
	} 
	
	public void applyRotation( ViewGroup positionView, float start, float end, Bitmap bmp ) { 
		// Find the center of the container 
		final float centerX = getWidth() / 2.0f; 
		final float centerY = getHeight() / 2.0f; 
		// Create a new 3D rotation with the supplied parameter 
		final Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(start,end,centerX,centerY,410.0f,true);
		rotateAnimation.setDuration(400);// 设置旋转时间
		rotateAnimation.setFillAfter(true); 
		rotateAnimation.setInterpolator(new AccelerateInterpolator()); 
		rotateAnimation.setAnimationListener(new Rotate3dAnimation.RotateAnimationListener(this, bmp)); 
		startAnimation(rotateAnimation); 
	}

	/**
	 * Sends parms as the single form field "name", UTF-8 encoded. It returns the body only on HTTP
	 * 200 and returns null on any other status or a caught exception.
	 */
	public String postResponse( String url, String parms ) {
		String strResult = null;
		HttpPost request= new HttpPost(url);
		List<NameValuePair> params =new ArrayList<NameValuePair>(); 
		params.add(new BasicNameValuePair("name", parms)); 
		
		HttpClient client = new DefaultHttpClient(); 
		try{ 
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
			HttpResponse httpResponse =client.execute(request); 
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){ 
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
			} 
		} catch (ClientProtocolException e){ 
			e.printStackTrace(); 
		} catch (UnsupportedEncodingException e){ 
			e.printStackTrace(); 
		} catch (IOException e){ 
			e.printStackTrace(); 
		} finally {
			// Each call builds its own client and shuts its connection manager down here, so no
			// connection is reused between calls.
			client.getConnectionManager().shutdown();
		}
		return strResult;

	}

	public String getResponse( String url, String parms ) {
		String strResult = null;
		HttpURLConnection connection = null;
		try {
			// parms is appended to url verbatim, so the caller must supply any "?" and encoding.
			connection = (HttpURLConnection) new URL(url+ parms ).openConnection();
			
			connection.setDoInput( true );
			connection.setRequestMethod(METHODGET);
			connection.setUseCaches(false);
			connection.setConnectTimeout(25000);
			connection.setReadTimeout(25000);
			
			// A non-200 status leaves strResult null, as does any exception.
			if( connection.getResponseCode()== HttpURLConnection.HTTP_OK )
				strResult = getContentString(connection.getInputStream());
		} catch ( Exception e ) {
			AdUtils.logError("", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		} 
		return strResult;
	}
    /**
     * Created when the instance is initialised, so it exists before the constructor body runs.
     */
    Handler handler=new AdMessageHandler(this);
    public void notifyMsg(int type, String content)	{
        Message msg = new Message();
        // A null content is replaced by a fixed text, so the handler always receives a non-null
        // obj.
        msg.obj = content == null ? "result is null" : content;
        msg.what = type;
        try {
            handler.sendMessage(msg);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Closes the stream after decoding. It returns null for a null stream or when decoding fails.
	 */
	public Bitmap getBitmap( InputStream downBitmap ) {
		Bitmap bm = null;
		try {
			if (downBitmap != null) {
				bm = BitmapFactory.decodeStream(downBitmap);
				downBitmap.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	public void openWebBrowser ( String url ) {
		// Only URLs beginning with the case-sensitive prefix "http" are opened, which also covers
		// "https". A null url throws a NullPointerException at this length check.
		if( url.length() < 4 ) return;
		if( url.substring(0,4).compareTo("http") == 0 )
			AdUtils.openLink(url,context);

	}

	public void setOnAdListener(OnAdListener onAdListener) {
		this.onAdListener = onAdListener;
	}
	
	public void setAnimRotated() {
		AnimationSet set = new AnimationSet(true);

		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);

		set.addAnimation(anim);
		
		// Each child fades in over 1000 ms, and each starts 0.25 of that duration (250 ms) after
		// the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.25f);
		this.setLayoutAnimation(controller);
	}
}
