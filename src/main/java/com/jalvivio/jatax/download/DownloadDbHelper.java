/*
 * Opens the SQLite database named by AppConfig at schema version 1. When the file is first
 * created, it runs two CREATE TABLE statements. One table's rows carry thread_id, start_pos,
 * end_pos, compelete_size and url, and the other's carry account, name, day, time, type, filename,
 * yyid and moudleid.
 */
package com.jalvivio.jatax.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvivio.jatax.common.AppConfig;

/**
 * 下载数据库 缓存数据创建表
 */
public class DownloadDbHelper extends SQLiteOpenHelper{
    
    public DownloadDbHelper(Context context){
        super(context, AppConfig.databaseName, null, 1 );
    }
    

    @Override
    public void onCreate( SQLiteDatabase db ){
        /**
         * 下载缓存表
         */
        db.execSQL( "create table " + AppConfig.downloadTableName
                + "(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
                + "start_pos integer, end_pos integer, compelete_size integer,url char)" );
        /**下载表*/
        db.execSQL( "create table " + AppConfig.serviceTableName
                + "(_id integer PRIMARY KEY AUTOINCREMENT, account char, name char,"
                + " day char, time char, type integer,filename char,yyid char,moudleid char)" );
    }


    /**
     * Empty body: a later version number triggers this call but leaves both tables and their rows
     * unchanged.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){
        //数据库版本升级内容
    }
}
