package com.ixdarex.bdapp.extra;

/**
 * A slider image under "thumbnails".
 */
public class CampaignModel {

    /**
     * Public, with an empty constructor, so the database client can fill it from the child's "url"
     * key.
     */
    public String url;

    public CampaignModel() {
    }

    public String getUrl() {
        return url;
    }
}
