/*
 * Groups a list of entities under one EntityBucketType so they can be passed around and sorted
 * together. Buckets compare first by a fixed rank of their type. Within the same type, they
 * compare by the LISTORD param of each bucket's first entity, parsed to an int.
 */
package com.garvovex.intellicenter2.presentation.adapter;

import com.garvovex.intellicenter2.data.model.Entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/*
A transfer object to move around a basket or bundle of NextGen entities
 */
public class EntityBucket implements Comparable<EntityBucket>, Serializable {
    /**
     * Kept in insertion order. getEntities hands out this same list, so a caller that changes it
     * changes the bucket.
     */
    private final List<Entity> entities;
    private EntityBucketType entityBucketType;

    /**
     * Leaves the type null, which assignSortLevel ranks 0, ahead of every ranked type.
     */
    public EntityBucket(){
        entities = new LinkedList<>();
    }

    public EntityBucket(EntityBucketType entityBucketType){
        this.entityBucketType = entityBucketType;
        entities = new LinkedList<>();
    }

    public EntityBucket(EntityBucketType entityBucketType, Entity entity){
        this.entityBucketType = entityBucketType;
        entities = new LinkedList<>();
        addEntity(entity);
    }

    public EntityBucketType getEntityBucketType() {
        return entityBucketType;
    }

    public void setEntityBucketType(EntityBucketType entityBucketType) {
        this.entityBucketType = entityBucketType;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public Entity getFirstEntity() {
        if(entities.size() > 0)
            return entities.get(0);

        return null;
    }

    /**
     * Returns the second entity (index 1), or null when the bucket holds fewer than two.
     */
    public Entity getSpaEntity() {
        if(entities.size() > 1)
            return entities.get(1);

        return null;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void addEntities(List<Entity> entities) {
        this.entities.addAll(entities);
    }

    public int getEntityCount() {
        return entities.size();
    }

    /**
     * Example: BODY (1) against LIGHTS (3) gives -2, so BODY sorts first. Two FEATURES buckets
     * whose first entities have LISTORD "5" and "2" give 3, so the second bucket sorts first.
     */
    @Override
    public int compareTo(EntityBucket other) {
        // Calculate a sort level for each bucket type
        int level1 = assignSortLevel(this.entityBucketType);
        int level2 = assignSortLevel(other.entityBucketType);
        int sortDiff = level1 - level2;

        // If the types are equal then compare the list order
        if(sortDiff == 0){
            int order1 = findDisplayOrder(getFirstEntity());
            int order2 = findDisplayOrder(other.getFirstEntity());
            int orderDiff = order1 - order2;
            return orderDiff;
        }
        // Otherwise return the order of the bucket type
        return sortDiff;
    }

    /**
     * Types outside the eight listed here, such as VALVES or a null type, get 0 and so sort before
     * BODY.
     */
    protected int assignSortLevel(EntityBucketType entityBucketType) {
        if(EntityBucketType.BODY == entityBucketType)
            return 1;
        else if(EntityBucketType.FEATURES == entityBucketType)
            return 2;
        else if(EntityBucketType.LIGHTS == entityBucketType)
            return 3;
        else if(EntityBucketType.PUMPS == entityBucketType)
            return 4;
        else if(EntityBucketType.CHEMISTRY == entityBucketType)
            return 5;
        else if(EntityBucketType.HEATERS == entityBucketType)
            return 6;
        else if(EntityBucketType.HISTORY == entityBucketType)
            return 7;
        else if(EntityBucketType.SCHEDULES == entityBucketType)
            return 8;
        else
            return 0;
    }

    /**
     * An empty bucket passes null here and gets 0, the same order as an entity without a usable
     * LISTORD.
     */
    protected int findDisplayOrder(Entity entity) {
        if(entity == null){
            return 0;
        }

        Object property = entity.getParam("LISTORD");
        return convertToInt(property);
    }

    /**
     * A value that is null, not a String or not a whole number makes the cast or parseInt throw.
     * The error is logged and 0 is returned.
     */
    protected int convertToInt(Object object)  {
        int order = 0;
        try {
            order = Integer.parseInt((String)object);
        }catch(Exception e) {
            Timber.e(e, "Could not convert string to int!");
        }

        return order;
    }
}
