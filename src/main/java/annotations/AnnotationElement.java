package annotations;

/**
 * One element of an annotation, as ElementMetadata lists them.
 */
public interface AnnotationElement {
}
