package com.norvimex.fwk.retailmodel.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Company entity: a business name (razon social) that belongs to a holding and groups regions.
 */
public class Company extends RetailObject {

    private static final long serialVersionUID = -3353227432245470417L;

    private String code;
    private String razonSocial;
    /**
     * Set by HoldingDAO when the company is assigned; the holding's companies list keeps the link.
     */
    private Holding holding;
    private List regions = new ArrayList();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public void setRazonSocial(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public Holding getHolding() {
        return holding;
    }

    public void setHolding(Holding holding) {
        this.holding = holding;
    }

    public List getRegions() {
        return regions;
    }

    public void setRegions(List regions) {
        this.regions = regions;
    }
}
