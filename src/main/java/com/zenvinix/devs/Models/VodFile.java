package com.zenvinix.devs.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One entry of a VOD listing; vodFileList and parent let entries form a tree, with parent pointing
 * back up.
 */
public class VodFile {

    public List<VodFile> vodFileList = new ArrayList<>();
    public boolean is_season;
    public boolean is_episode;
    public boolean is_file;
    public String name;
    public String video_id;
    public String series_id;
    public String series_number;
    public String series_name;
    public String season_id;
    public String season_name;
    public String protocol;
    public String url;
    public String id;
    public VodFile parent;
    public String cmd;
    public String tmp_link_type;

    public VodFile(){

    }

    /**
     * Only keys present in data are copied; absent keys leave fields null or false. Any
     * getString/getBoolean failure is logged and the whole entry becomes null, so callers must
     * check the result.
     */
    public static VodFile fromJSON(String hero, JSONObject data, VodFile parent) {

        try {

            JSONObject mediaDownloadObj = data;
            VodFile file1 = new VodFile();
            file1.parent = parent;

            if (mediaDownloadObj.has("name")) {

                String category_id = hero;
                String category_title = mediaDownloadObj.getString("name");

                // The name is hero concatenated directly before the JSON name with no separator,
                // e.g. "A" and "Film" give "AFilm"; a null hero gives "nullFilm".
                file1.name = category_id+category_title;
            }
            if (mediaDownloadObj.has("video_id")) {
                file1.video_id = mediaDownloadObj.getString("video_id");
            }
            if (mediaDownloadObj.has("id")) {
                file1.id = mediaDownloadObj.getString("id");
            }
            if (mediaDownloadObj.has("series_id")) {
                file1.series_id = mediaDownloadObj.getString("series_id");
            }
            if (mediaDownloadObj.has("series_name")) {
                file1.series_name = mediaDownloadObj.getString("series_name");
            }
            if (mediaDownloadObj.has("series_number")) {
                file1.series_number = mediaDownloadObj.getString("series_number");
            }
            if (mediaDownloadObj.has("season_id")) {
                file1.season_id = mediaDownloadObj.getString("season_id");
            }
            if (mediaDownloadObj.has("season_name")) {
                file1.season_name = mediaDownloadObj.getString("season_name");
            }
            if (mediaDownloadObj.has("protocol")) {
                file1.protocol = mediaDownloadObj.getString("protocol");
            }
            if (mediaDownloadObj.has("url")) {
                file1.url = mediaDownloadObj.getString("url");
            }
            if (mediaDownloadObj.has("cmd")) {
                file1.cmd = mediaDownloadObj.getString("cmd");
            }
            if (mediaDownloadObj.has("tmp_link_type")) {
                file1.tmp_link_type = mediaDownloadObj.getString("tmp_link_type");
            }
            // getBoolean accepts a JSON boolean or the strings "true"/"false"; other values throw
            // and make fromJSON return null.
            if (mediaDownloadObj.has("is_season")) {
                file1.is_season = mediaDownloadObj.getBoolean("is_season");
            }
            if (mediaDownloadObj.has("is_episode")) {
                file1.is_episode = mediaDownloadObj.getBoolean("is_episode");
            }
            if (mediaDownloadObj.has("is_file")) {
                file1.is_file = mediaDownloadObj.getBoolean("is_file");
            }
            return file1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
