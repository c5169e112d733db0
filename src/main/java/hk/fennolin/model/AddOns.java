/*
 * Holds one add-on entry inside ContentJson: a type string and a list of Links, which starts
 * empty.
 */
package hk.fennolin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddOns implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;

    public List<Links> links = new ArrayList<Links>();

}
