package com.wm.edi.standard.tradacoms;

/**
 * Class allowing users to convert sender and receiver ids to internal ids.
 *
 */
public abstract class PartnerIDLookupTool
{
    /**
     * Get the internal id for a given id type and id.
     * @param idType The type of id being converted to an internal id.
     * @param id The id being converted.
     * @return The internal id corresponding to the sent in parameters.
     */
    public abstract String getInternalID(String idType, String id);
}
