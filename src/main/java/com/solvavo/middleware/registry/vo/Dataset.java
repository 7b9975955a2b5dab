/*
 * A dataset element that inherits all of GenericInOut's child lists, adds id, src and criteria
 * attributes, and can nest further datasets. It keeps a back-reference to its enclosing object.
 * JAXB sets that reference after unmarshalling and getCopy sets it when copying. The getter is
 * marked transient, so the reference stays out of XML and no cycle forms.
 */
package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Dataset model object
 */
public class Dataset extends GenericInOut {
    private static final long serialVersionUID = 1L;
    
    private GenericInOut parent;
    
    private String id           = "";
    private String source       = "";
    private String criteria     = "";
    private ArrayList<Dataset> datasets = new ArrayList<Dataset>();

    /**
     * JAXB calls this callback after the element is read and passes in the enclosing object; the
     * cast throws ClassCastException if that object is not a GenericInOut.
     */
    public void afterUnmarshal(Unmarshaller u, Object parent) {
        this.parent = (GenericInOut)parent;
    }
    
    /**
     * Copies the three attributes, then recursively copies the params and the nested datasets, and
     * points each copied child's parent at the new dataset; other inherited lists such as headers
     * or records stay empty in the copy.
     */
    public Dataset getCopy() {
        Dataset copy = new Dataset();
        copy.setId(this.id);
        copy.setSource(this.source);
        copy.setCriteria(this.criteria);
        ArrayList<Param> params = new ArrayList<Param>();
        for (Param param : this.getParams()) {
            Param clonedParam = param.getCopy();
            clonedParam.setParent(copy);
            params.add(clonedParam);
        }
        copy.setParams(params);
        ArrayList<Dataset> innerDatasets = new ArrayList<Dataset>();
        for (Dataset ds : this.getDatasets()) {
            Dataset clonedDataset = ds.getCopy();
            clonedDataset.setParent(copy);
            innerDatasets.add(clonedDataset);
        }
        copy.setDatasets(innerDatasets);
        return copy;
    }
    
    @XmlAttribute(name="criteria")
    public String getCriteria() {
        return criteria;
    }

    @XmlAttribute
    public String getId() {
        return id;
    }

    @XmlTransient
    public GenericInOut getParent() {
        return parent;
    }

    @XmlAttribute(name="src")
    public String getSource() {
        return source;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParent(GenericInOut parent) {
        this.parent = parent;
    }

    public void setSource(String source) {
        this.source = source;
    }
   
}
