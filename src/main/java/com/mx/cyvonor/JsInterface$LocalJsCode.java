package com.mx.cyvonor;

import android.content.Context;

import com.mx.garralia.util.BackgroundHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsInterface$LocalJsCode implements JsInterface$JsCode {
    Context context = null;
    String mJsName = null;
    String mJsCode = null;
    
    public JsInterface$LocalJsCode(String name, Context context) {
        mJsName = name;
        this.context = context;
    }
    
    @Override
    public String getJsCode() {
        if(mJsCode == null) {
            mJsCode = "javascript:" + getFromAssets("js/" + mJsName + ".js");
        }
        return mJsCode;
    }
    
    @Override
    public String getObjectName() {
        return mJsName;
    }

    private String getFromAssets(String fileName) {
        String result = null;
        try {
            InputStream in = context.getAssets().open(fileName);
            result = BackgroundHelper.readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private int getRawId(String strId) {
        int identifier;
        identifier = context.getResources().getIdentifier(strId, "raw",
                context.getPackageName());
        return identifier;
    }

    private String getFromRaw(int nId) {
        StringBuffer buffer = null;
        try {
            InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(nId));
            BufferedReader bufferedReader = new BufferedReader(reader);
            buffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
