package com.google.firebase.icing;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static final int allowShortcuts = 0x7f040031;
    public static final int contentProviderUri = 0x7f04010b;
    public static final int corpusId = 0x7f04011b;
    public static final int corpusVersion = 0x7f04011c;
    public static final int defaultIntentAction = 0x7f040140;
    public static final int defaultIntentActivity = 0x7f040141;
    public static final int defaultIntentData = 0x7f040142;
    public static final int documentMaxAgeSecs = 0x7f04015c;
    public static final int featureType = 0x7f0401ae;
    public static final int indexPrefixes = 0x7f040208;
    public static final int inputEnabled = 0x7f040210;
    public static final int noIndex = 0x7f0402fc;
    public static final int paramName = 0x7f040314;
    public static final int paramValue = 0x7f040315;
    public static final int perAccountTemplate = 0x7f04031d;
    public static final int schemaOrgProperty = 0x7f04035a;
    public static final int schemaOrgType = 0x7f04035b;
    public static final int searchEnabled = 0x7f040361;
    public static final int searchLabel = 0x7f040364;
    public static final int sectionContent = 0x7f040366;
    public static final int sectionFormat = 0x7f040367;
    public static final int sectionId = 0x7f040368;
    public static final int sectionType = 0x7f040369;
    public static final int sectionWeight = 0x7f04036a;
    public static final int semanticallySearchable = 0x7f040373;
    public static final int settingsDescription = 0x7f040374;
    public static final int sourceClass = 0x7f040394;
    public static final int subsectionSeparator = 0x7f0403b3;
    public static final int toAddressesSection = 0x7f040443;
    public static final int trimmable = 0x7f040461;
    public static final int userInputSection = 0x7f040467;
    public static final int userInputTag = 0x7f040468;
    public static final int userInputValue = 0x7f040469;
  }

  public static final class id {
    private id() {
    }

    public static final int contact = 0x7f0900aa;
    public static final int date = 0x7f0900b7;
    public static final int demote_common_words = 0x7f0900be;
    public static final int demote_rfc822_hostnames = 0x7f0900bf;
    public static final int email = 0x7f0900de;
    public static final int html = 0x7f090108;
    public static final int icon_uri = 0x7f090110;
    public static final int index_entity_types = 0x7f090115;
    public static final int instant_message = 0x7f090119;
    public static final int intent_action = 0x7f09011a;
    public static final int intent_activity = 0x7f09011b;
    public static final int intent_data = 0x7f09011c;
    public static final int intent_data_id = 0x7f09011d;
    public static final int intent_extra_data = 0x7f09011e;
    public static final int large_icon_uri = 0x7f09012f;
    public static final int match_global_nicknames = 0x7f090144;
    public static final int omnibox_title_section = 0x7f090196;
    public static final int omnibox_url_section = 0x7f090197;
    public static final int plain = 0x7f0901ae;
    public static final int rfc822 = 0x7f0901c0;
    public static final int text1 = 0x7f09021e;
    public static final int text2 = 0x7f09021f;
    public static final int thing_proto = 0x7f090230;
    public static final int url = 0x7f09026a;
  }

  public static final class styleable {
    private styleable() {
    }

    public static final int[] AppDataSearch = new int[] {

    };
    public static final int[] Corpus = {
        0x7f04010b, 0x7f04011b, 0x7f04011c, 0x7f04015c,
        0x7f04031d, 0x7f04035b, 0x7f040373, 0x7f040461
    };
    public static final int Corpus_contentProviderUri = 0;
    public static final int Corpus_corpusId = 1;
    public static final int Corpus_corpusVersion = 2;
    public static final int Corpus_documentMaxAgeSecs = 3;
    public static final int Corpus_perAccountTemplate = 4;
    public static final int Corpus_schemaOrgType = 5;
    public static final int Corpus_semanticallySearchable = 6;
    public static final int Corpus_trimmable = 7;

    public static final int[] FeatureParam = {
        0x7f040314, 0x7f040315
    };
    public static final int FeatureParam_paramName = 0;
    public static final int FeatureParam_paramValue = 1;

    public static final int[] GlobalSearch = {
        0x7f040140, 0x7f040141, 0x7f040142, 0x7f040361,
        0x7f040364, 0x7f040374
    };
    public static final int GlobalSearch_defaultIntentAction = 0;
    public static final int GlobalSearch_defaultIntentActivity = 1;
    public static final int GlobalSearch_defaultIntentData = 2;
    public static final int GlobalSearch_searchEnabled = 3;
    public static final int GlobalSearch_searchLabel = 4;
    public static final int GlobalSearch_settingsDescription = 5;

    public static final int[] GlobalSearchCorpus = {
        0x7f040031
    };
    public static final int GlobalSearchCorpus_allowShortcuts = 0;

    public static final int[] GlobalSearchSection = {
        0x7f040366, 0x7f040369
    };
    public static final int GlobalSearchSection_sectionContent = 0;
    public static final int GlobalSearchSection_sectionType = 1;

    public static final int[] IMECorpus = {
        0x7f040210, 0x7f040394, 0x7f040443, 0x7f040467,
        0x7f040468, 0x7f040469
    };
    public static final int IMECorpus_inputEnabled = 0;
    public static final int IMECorpus_sourceClass = 1;
    public static final int IMECorpus_toAddressesSection = 2;
    public static final int IMECorpus_userInputSection = 3;
    public static final int IMECorpus_userInputTag = 4;
    public static final int IMECorpus_userInputValue = 5;

    public static final int[] Section = {
        0x7f040208, 0x7f0402fc, 0x7f04035a, 0x7f040367,
        0x7f040368, 0x7f04036a, 0x7f0403b3
    };
    public static final int Section_indexPrefixes = 0;
    public static final int Section_noIndex = 1;
    public static final int Section_schemaOrgProperty = 2;
    public static final int Section_sectionFormat = 3;
    public static final int Section_sectionId = 4;
    public static final int Section_sectionWeight = 5;
    public static final int Section_subsectionSeparator = 6;

    public static final int[] SectionFeature = {
        0x7f0401ae
    };
    public static final int SectionFeature_featureType = 0;
  }
}
