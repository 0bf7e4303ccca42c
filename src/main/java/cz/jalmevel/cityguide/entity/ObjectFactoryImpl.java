/*
 * Maps entity type names from the org.taltevik importer to local entity classes and builds
 * instances of them by GUID. resolveClass and createEntity test the names in the same order, and
 * both throw an ImporterException for any name they do not know. createRelation throws for every
 * input. getEntityComparator supplies a comparator that ranks objects by where their type name
 * falls in a fixed list.
 */
package cz.jalmevel.cityguide.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.taltevik.EntityOrderComparator;
import org.taltevik.ImporterException;
import org.taltevik.ObjectFactory;
import org.taltevik.RelationObject;
import org.taltevik.SyncObject;

public class ObjectFactoryImpl implements ObjectFactory {

  /**
   * A single shared instance, created eagerly; the class has no other fields, so callers share no
   * mutable state through it.
   */
  private static ObjectFactoryImpl instance = new ObjectFactoryImpl();

  public static ObjectFactoryImpl getInstance() {
    return instance;
  }
  
  public Class<? extends SyncObject> resolveClass(String entity) {
      
    // Matching is exact and case-sensitive, and a null name throws NullPointerException at the
    // first equals call. Both "Item" and "ListItem" resolve to Item.
    if (entity.equals("Content"))
      return Content.class;
    else if (entity.equals("Attribute"))
      return Attribute.class;
    else if (entity.equals("Item"))
      return Item.class;
    else if (entity.equals("ListItem"))
      return Item.class;
    else if (entity.equals("Contact"))
      return Contact.class;
    else if (entity.equals("ContactCard"))
      return ContactCard.class;
    else if (entity.equals("Section"))
      return Section.class;
    else if (entity.equals("ListItem"))
      return Section.class;
    else if (entity.equals("GalleryGuide"))
      return GalleryGuide.class;
    else if (entity.equals("GalleryPoint"))
      return GalleryPoint.class;
    else if (entity.equals("GalleryGuideGalleryPoint"))
      return GalleryGuideGalleryPoint.class;
    else if (entity.equals("MediaCard"))
      return MediaCard.class;
    else if (entity.equals("GalleryPointMediaCard"))
      return GalleryPointMediaCard.class;
    else 
      throw new ImporterException(ImporterException.Reason.UNKNOWN_ENTITY_CLASS, "Cannot resolve entity " + entity);
  }
      
  /**
   * Mirrors resolveClass branch for branch, so a name accepted there yields an instance of the
   * same class here, built with the given GUID; for example, ("ListItem", 7) returns new Item(7).
   */
  public SyncObject createEntity(String entity, long guid) {
    if (entity.equals("Content"))
      return new Content(guid);
    else if (entity.equals("Attribute"))
      return new Attribute(guid);
    else if (entity.equals("Item"))
      return new Item(guid);
    else if (entity.equals("ListItem"))
      return new Item(guid);
    else if (entity.equals("Contact"))
      return new Contact(guid);
    else if (entity.equals("ContactCard"))
      return new ContactCard(guid);
    else if (entity.equals("Section"))
      return new Section(guid);
    else if (entity.equals("ListItem"))
      return new Section(guid);
    else if (entity.equals("GalleryGuide"))
      return new GalleryGuide(guid);
    else if (entity.equals("GalleryPoint"))
      return new GalleryPoint(guid);
    else if (entity.equals("GalleryGuideGalleryPoint"))
      return new GalleryGuideGalleryPoint(guid);
    else if (entity.equals("MediaCard"))
      return new MediaCard(guid);
    else if (entity.equals("GalleryPointMediaCard"))
      return new GalleryPointMediaCard(guid);
    else
      throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Cannot create entity " + entity);
}
  
  /**
   * Throws with reason CANNOT_CREATE_ENTITY whatever the arguments, so no RelationObject can be
   * obtained from this factory.
   */
  public RelationObject createRelation(String relation, long source, long target) {
    throw new ImporterException(ImporterException.Reason.CANNOT_CREATE_ENTITY, "Cannot create entity " + relation);
  }
          
  public Comparator<SyncObject> getEntityComparator() {
    // List position is the rank used by EntityOrderComparator. MediaCard comes first, and each
    // join type (GalleryPointMediaCard, GalleryGuideGalleryPoint) comes after both types it links.
    // Every name createEntity handles except ListItem appears here exactly once.
    List<String> order = new ArrayList<String>();
    order.add("MediaCard");
    order.add("Item");
    order.add("Attribute");
    order.add("Section");
    order.add("Content");
    order.add("GalleryGuide");
    order.add("ContactCard");
    order.add("GalleryPoint");
    order.add("GalleryPointMediaCard");
    order.add("Contact");
    order.add("GalleryGuideGalleryPoint");
    return new EntityOrderComparator(order);
  }
}
