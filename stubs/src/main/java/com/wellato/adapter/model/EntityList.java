// Stand-in for the host SDK: the host supplies this type at run time.
package com.wellato.adapter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities a read returns.
 */
public class EntityList {

    private final List<Entity> entities = new ArrayList<>();

    /**
     * @param entity an entity to add
     */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /**
     * @return the entities, in the order added
     */
    public List<Entity> getEntities() {
        return entities;
    }
}
