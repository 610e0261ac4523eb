/*
 * Pairs one network feature tag with the mime type that apps use for it.
 */
package com.meldevo.oblafen.session;

class ServiceTags
{
    public String featureTag;
    public String mimeType;

    public ServiceTags(final String featureTag, final String mimeType)
    {
        this.featureTag = featureTag;
        this.mimeType = mimeType;
    }
}
