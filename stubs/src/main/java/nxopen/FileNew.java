// Part of the NX Open stand-in (stubs/): NX is not available here; this records what the plug-in builds. Written from the plug-in's call sites.
package nxopen;

/** Records the new-file settings; commit creates the part as UFSession's newPart does. */
public class FileNew extends TaggedObject {
    private static final long serialVersionUID = 1L;

    FileNew() {
    }

    public void setTemplateFileName(String name) {
        record("templateFileName", name);
    }

    public void setUseBlankTemplate(boolean blank) {
        record("useBlankTemplate", blank);
    }

    public void setApplicationName(String name) {
        record("applicationName", name);
    }

    public void setUnits(Part.Units units) {
        record("units", units);
    }

    public void setRelationType(String type) {
        record("relationType", type);
    }

    public void setUsesMasterModel(String uses) {
        record("usesMasterModel", uses);
    }

    public void setTemplateType(FileNewTemplateType type) {
        record("templateType", type);
    }

    public void setTemplatePresentationName(String name) {
        record("templatePresentationName", name);
    }

    public void setItemType(String type) {
        record("itemType", type);
    }

    public void setSpecialization(String specialization) {
        record("specialization", specialization);
    }

    public void setCanCreateAltrep(boolean can) {
        record("canCreateAltrep", can);
    }

    public void setNewFileName(String name) {
        record("newFileName", name);
    }

    public void setMasterFileName(String name) {
        record("masterFileName", name);
    }

    public void setMakeDisplayedPart(boolean make) {
        record("makeDisplayedPart", make);
    }

    public void commit() {
        // Uses only the file name, with units fixed at 1; NX also applies the template and other
        // settings.
        SessionFactory.session().parts.newPart((String) recorded("newFileName"), 1);
    }

    /**
     * An empty body here; in NX it frees the builder.
     */
    public void destroy() {
    }
}
