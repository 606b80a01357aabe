package co.cymedor.Utils;

/**
 * Holder for incoming deep links; MainActivity only declares a field of this type.
 */
public class DeepLinker {
}
