/*
 * Holds the hilite list and a rotation_time from parsed data; toString reports only how many
 * hilites there are.
 */
package hk.fennolin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<Hilite> hilite = new ArrayList<Hilite>();

    public int rotation_time;

    @Override
    public String toString() {
        return "Data Hilite Size =" + hilite.size();
    }
}
