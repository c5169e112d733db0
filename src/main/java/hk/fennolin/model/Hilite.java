/*
 * One entry of Data's hilite list: a type number together with image and link strings, all as
 * plain public fields.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class Hilite implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;

    public String image2;

    public String small_hilite;

    public String big_hilite;

    public String image1;

    public String url;

}
