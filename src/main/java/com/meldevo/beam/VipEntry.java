package com.meldevo.beam;

import com.meldevo.portal.controllers.Contact;

/**
 *
 * Class that encapsulate a VIP entry
 *
 */
class VipEntry {
    /* ---- Fields ---- */
    public Contact contact;
    public String uri;
    public int privacy;
}
