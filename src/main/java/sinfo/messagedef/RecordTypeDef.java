package sinfo.messagedef;

import java.util.List;

/**
 * A record type: named fields in definition order.
 */
public interface RecordTypeDef extends DataTypeDef {

	List<FieldDef> getFieldDefList();
}
