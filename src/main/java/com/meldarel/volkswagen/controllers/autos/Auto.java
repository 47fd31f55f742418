/*
 * Plain holder for one vehicle record, with a getter and a setter per field and no logic or
 * validation. Every field is a boxed type, so any value, including id, can be null. The snake_case
 * fields are reached through camelCase accessors; for example, model_id is read by getModelId and
 * written by setModelId.
 */
package com.meldarel.volkswagen.controllers.autos;

public class Auto {

    /**
     * id is held as an Integer, while the user, model, version and concessionary identifiers are
     * held as strings.
     */
    private Integer id;
    private String user_id;
    private String model_id;
    private String version_id;
    private Long anio;
    private String km;
    private String chasis;
    private String concessionary_id;
    private Integer actual;
    private Integer have_financial;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }


    public String getModelId() {
        return model_id;
    }

    public void setModelId(String modelId) {
        this.model_id = modelId;
    }


    public String getVersionId() {
        return version_id;
    }

    public void setVersionId(String versionId) {
        this.version_id = versionId;
    }


    public Long getAnio() {
        return anio;
    }

    public void setAnio(Long anio) {
        this.anio = anio;
    }


    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }


    public String getChasis() {
        return chasis;
    }

    public void setChasis(String chasis) {
        this.chasis = chasis;
    }


    public String getConcessionaryId() {
        return concessionary_id;
    }

    public void setConcessionaryId(String concessionaryId) {
        this.concessionary_id = concessionaryId;
    }


    public Integer getActual() {
        return actual;
    }

    public void setActual(Integer actual) {
        this.actual = actual;
    }


    public Integer getHaveFinancial() {
        return have_financial;
    }

    public void setHaveFinancial(Integer haveFinancial) {
        this.have_financial = haveFinancial;
    }

}
