/*
 * Plain holder for one image string and its title.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class Images implements Serializable {

    private static final long serialVersionUID = 1L;

    public String image;

    public String title;

}
