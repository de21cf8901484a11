/*
 * Looks up the host app's resources by their string names: Resources.getIdentifier is called with
 * the app's package name, and the resulting ids or loaded values (layouts, views, drawables,
 * strings, colors, dimensions, booleans, animations) are returned. One instance is created lazily
 * from the first Context passed to getInstance and kept in a static field; getIns returns it and
 * gives null before that first call. Each getter first turns a name into an id. An unknown name
 * gives id 0, so the value getters then throw Resources.NotFoundException instead of returning a
 * default.
 */
package com.android.upay.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 根据客户端包名及加载的资源名获取相应的资源文件
 * 
 */

public class CusRes {
	private static CusRes instance;
	private Resources res;
	private String apkPackageName;
	private Context context;
	/**
	 * Resources and the package name are captured once, so every later lookup targets the package
	 * of this first context.
	 */
	private CusRes(Context context) {
		res = context.getResources();
		this.apkPackageName = context.getPackageName();
		this.context = context;
	}

	public static CusRes getIns() {
		return instance;
	}
	
	/**
	 * Once an instance exists, later calls return it and ignore their context argument.
	 */
	public static CusRes getInstance(Context context) {
		if (null == instance) {
			instance = new CusRes(context);
		}
		return instance;
	}

	/********************* 获取布局 ************************/
	public int getResLayoutId(String layoutName) {
		return res.getIdentifier(layoutName, "layout", apkPackageName);// 布局获取
	}
	
	public View getResLayoutView(String layoutName){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        // Inflates with a null parent, so the root's XML layout params are not applied until the
        // caller adds the view to a container.
        return inflater.inflate(res.getLayout(getResLayoutId(layoutName)), null);
	}
	/********************* 获取View ************************/
	public int getRestViewID(String widgetName) {
		return res.getIdentifier(widgetName, "id", apkPackageName);
	}

	public View getResView(View layout, String widgetName) {
		// Searches only inside the given layout and returns null when that view tree has no widget
		// with this name.
		return layout.findViewById(getRestViewID(widgetName));
	}

	/********************* 获取图片 ************************/
	public int getDrawableId(String imgName) {
		return res.getIdentifier(imgName, "drawable", apkPackageName);
	}

	public Drawable getResDrawable(String imgName) {
		return res.getDrawable(getDrawableId(imgName));
	}
	
	/********************* 获取string ************************/
	public int getResStringId(String stringName) {
		return res.getIdentifier(stringName, "string", apkPackageName);
	}

	public String getResString(String stringName) {
		return res.getString(getResStringId(stringName));
	}
	
	
	/********************* 获取动画 ************************/

	public int getResAnimId(String animationName) {
		return res.getIdentifier(animationName, "anim", apkPackageName);
	}
	
	/**
	 * 获取动画的XML解析器
	 * 
	 * @param animationName
	 *            要加载的动画名
	 * @return 返回动画资源的XML解析器
	 */
	public XmlPullParser getResApkAnimXml(String animationName) {
		return res.getAnimation(getResAnimId(animationName));
	}
	
	
	/**
	 * 从APK资源中获取动画
	 * 
	 * @param context
	 * @param animationName
	 * @return 返回解析出的动画，解析失败时返回null
	 */
	public Animation getResAnim(Context context, String animationName) {

		// The AttributeSet reads from the same parser, so its attributes always belong to
		// whichever tag the parser currently sits on.
		XmlPullParser parser = getResApkAnimXml(animationName);
		AttributeSet attrs = Xml.asAttributeSet(parser);
		Animation anim = null;

		// Only XML and IO errors are caught, and they turn into a null result. An unknown tag
		// raises a RuntimeException that reaches the caller.
		try {
			anim = createAnimationFromXml(context, parser, null, attrs);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return anim;

	}
	/**
	 * 递归解析动画XML，嵌套的set中的动画会加入到父AnimationSet中
	 */
	private Animation createAnimationFromXml(Context c, XmlPullParser parser,
			AnimationSet parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {

		Animation anim = null;

		int type;
		int depth = parser.getDepth();

		// The loop stops at the end tag that closes the level this call started at, or at the end
		// of the document. Example: for a set holding alpha and scale, the top call sees set and
		// recurses. The inner call adds alpha and scale to the new set and returns at the set's
		// end tag, and the outer call returns that set.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("set")) {
				anim = new AnimationSet(c, attrs);
				createAnimationFromXml(c, parser, (AnimationSet) anim, attrs);
			} else if (name.equals("alpha")) {
				anim = new AlphaAnimation(c, attrs);
			} else if (name.equals("scale")) {
				anim = new ScaleAnimation(c, attrs);
			} else if (name.equals("rotate")) {
				anim = new RotateAnimation(c, attrs);
			} else if (name.equals("translate")) {
				anim = new TranslateAnimation(c, attrs);
			} else {
				throw new RuntimeException("Unknown animation name: "
						+ parser.getName());
			}

			// Only children of a set have a parent. At the top level nothing is added, and the
			// last element parsed becomes the result.
			if (parent != null) {
				parent.addAnimation(anim);
			}
		}
		return anim;
	}
	
	/********************* 获取颜色 ************************/
	public int getResColorId(String colorName) {
		return res.getIdentifier(colorName, "color", apkPackageName);// 颜色
	}
	
	public int getResColor(String colorName) {
		return res.getColor(getResColorId(colorName));// 颜色
	}
	
	/********************* 获取尺寸 ************************/
	public int getResDimensId(String dimenName) {
		return res.getIdentifier(dimenName, "dimen", apkPackageName);// 尺寸
	}
	
	public float getResDimens(String dimenName) {
		return res.getDimension(getResDimensId(dimenName));// 尺寸
	}
	
	/********************* 数组数据 ************************/
	public int getResArrayId(String arrayName) {
		return res.getIdentifier(arrayName, "array", apkPackageName);// 数组
	}

	/********************* 样式数据 ************************/
	public int getResStyle(String name){
		return res.getIdentifier(name, "style", apkPackageName);
	}
	
	/********************* 其他 ************************/
	public int getResRawId(String rawName) {
		return res.getIdentifier(rawName, "raw", apkPackageName);

	}
	public int getResBooleanId(String resName){
		return res.getIdentifier(resName, "bool", apkPackageName);
	}
	
	public boolean getResBoolean(String resName){
		int id = getResBooleanId(resName);
		// An unknown name gives id 0, which makes getBoolean throw instead of returning false.
		return res.getBoolean(id);
	}

}
