/*
 * Holds one gallery entry: an image id, a local image string and a title, each set and read
 * through plain accessors with no further logic.
 */
package com.lanravik.atlantiscar;

/**
 Clase que configura el listado de la galeria de perfiles de vehiculos.
 */

public class CreateGalleryList {

    /**
     * Boxed Integer, so it stays null until setImage_ID is called.
     */
    private Integer image_id;
    private String imgIdLocal;
    private String image_title;

    public void setImage_Local(String imageText) {
        imgIdLocal = imageText;
    }

    public String getImage_Local() {
        return imgIdLocal;
    }

    public String getImage_title() {
        return image_title;
    }

    public void setImage_title(String image_title) {
        this.image_title = image_title;
    }

    public Integer getImage_ID() {
        return image_id;
    }

    public void setImage_ID(Integer image_id) {
        this.image_id = image_id;
    }



}
