/*
 * Turns one JSON object into a VodFile node that may be a season, an episode or a plain file, and
 * links it to the parent passed in so callers can build a tree. fromJSON copies each known key
 * that is present into the public field of the same name and leaves absent ones at their defaults.
 */
package com.zenvinix.devs.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VodFile {

    /**
     * Child entries. fromJSON leaves this empty, so any tree below a node is filled in by whoever
     * calls it.
     */
    public List<VodFile> vodFileList = new ArrayList<>();
    /**
     * The three flags stay false when fromJSON finds no matching key, so a bare object is neither
     * season, episode nor file.
     */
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
    /**
     * Set by fromJSON to the argument as given, which may be null for a top-level entry.
     */
    public VodFile parent;
    public String cmd;
    public String tmp_link_type;

    public VodFile(){

    }

    /**
     * If reading any key throws, or data is null, the exception is printed and null is returned
     * instead of a partly filled node, so callers must check the result.
     */
    public static VodFile fromJSON(String namePrefix, JSONObject data, VodFile parent) {

        try {

            VodFile file1 = new VodFile();
            file1.parent = parent;

            if (data.has("name")) {

                // The name is namePrefix concatenated directly before the JSON name with no
                // separator, e.g. "A" and "Film" give "AFilm"; a null namePrefix gives "nullFilm".
                file1.name = namePrefix + data.getString("name");
            }
            if (data.has("video_id")) {
                file1.video_id = data.getString("video_id");
            }
            if (data.has("id")) {
                file1.id = data.getString("id");
            }
            if (data.has("series_id")) {
                file1.series_id = data.getString("series_id");
            }
            if (data.has("series_name")) {
                file1.series_name = data.getString("series_name");
            }
            if (data.has("series_number")) {
                file1.series_number = data.getString("series_number");
            }
            if (data.has("season_id")) {
                file1.season_id = data.getString("season_id");
            }
            if (data.has("season_name")) {
                file1.season_name = data.getString("season_name");
            }
            if (data.has("protocol")) {
                file1.protocol = data.getString("protocol");
            }
            if (data.has("url")) {
                file1.url = data.getString("url");
            }
            if (data.has("cmd")) {
                file1.cmd = data.getString("cmd");
            }
            if (data.has("tmp_link_type")) {
                file1.tmp_link_type = data.getString("tmp_link_type");
            }
            if (data.has("is_season")) {
                file1.is_season = data.getBoolean("is_season");
            }
            if (data.has("is_episode")) {
                file1.is_episode = data.getBoolean("is_episode");
            }
            if (data.has("is_file")) {
                file1.is_file = data.getBoolean("is_file");
            }
            return file1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
