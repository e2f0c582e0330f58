/*
 * Exposes an annotation type, its elements and a link to a parent ElementMetadata.
 */
package metadata;

import annotations.AnnotationElement;

public interface ElementMetadata {
    AnnotationElement[] getElements();

    Class<?> getAnnotationType();

    ElementMetadata getParent();
}
