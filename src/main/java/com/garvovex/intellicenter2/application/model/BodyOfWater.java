/*
 * Joins one or two body entities into one displayable body of water. The parent supplies the
 * chemistry and chlorinator entities and the list order, and a shared pair gets the name "parent /
 * child". Identity rests on the parent alone.
 */
package com.garvovex.intellicenter2.application.model;

import com.garvovex.intellicenter2.data.model.Entity;

public class BodyOfWater {
    private boolean shared;
    private Entity parent;
    private Entity child;
    private Entity intellichem;
    private Entity intellichlor;
    private String name;
    private Integer listOrder;

    public BodyOfWater(Entity entity1, Entity entity2) {
        // A null first entity returns early and leaves every field null and shared false.
        if (entity1 == null) {
            return;
        } else if (entity2 == null) {
            this.shared = false;
            this.parent = entity1;
            this.name   = entity1.getName();
        } else {
            this.shared = true;
            // The body with the lower list order becomes the parent
            if (entity1.getListOrder() < entity2.getListOrder()) {
                this.parent = entity1;
                this.child  = entity2;
            } else {
                this.parent = entity2;
                this.child  = entity1;
            }
            this.name = parent.getName() + " / " + child.getName();
        }

        // Only the parent's chemistry and chlorinator entities are kept. The child's are not read.
        this.intellichem   = this.parent.getIntelliChem();
        this.intellichlor  = this.parent.getIntelliChlor();
        this.listOrder     = parent.getListOrder();
    }

    public Entity getParent() {
        return parent;
    }

    public Entity getChild() {
        return child;
    }

    public Integer getListOrder() {
        return this.listOrder;
    }

    public Entity getIntellichem() {
        return intellichem;
    }

    public Entity getIntellichlor() {
        return intellichlor;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares the object name with the parent's and, for a shared body, with the child's.
     */
    public Boolean containsBody(String body) {
        return getParent().getObjectName().equals(body)
                || (getChild() != null && getChild().getObjectName().equals(body));
    }

    public boolean isShared() {
        return shared;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BodyOfWater that = (BodyOfWater) o;

        // equals and hashCode look only at parent, so a shared pair equals a single body built
        // from the same parent entity.
        return !(this.parent != null ? !this.parent.equals(that.parent) : that.parent != null);

    }

    @Override
    public int hashCode() {
        return parent != null ? parent.hashCode() : 0;
    }


    @Override
    public String toString() {
        return getName();
    }

}
