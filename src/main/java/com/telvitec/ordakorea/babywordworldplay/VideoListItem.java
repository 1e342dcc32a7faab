/*
 * Holds one video entry's title, image path and video URL, all set once in the constructor.
 */
package com.telvitec.ordakorea.babywordworldplay;

class VideoListItem {
    String m_Title;
    String m_ImgPath;
    String m_VideoUrl;

    VideoListItem(String title, String img_path, String video_url) {
        m_Title    = title;
        m_ImgPath  = img_path;
        m_VideoUrl = video_url;
    }
}
