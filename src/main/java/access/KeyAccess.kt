package access

/** Proof that the caller may handle secret key bytes. */
class KeyAccess
