<?xml version="1.0" encoding="UTF-8"?>
<!-- Statistics.xml (written by StatisticsBuilder) as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/Statistics">
		<html>
			<head><title><xsl:value-of select="Name"/> - <xsl:value-of select="ProjectName"/></title></head>
			<body>
				<h1><xsl:value-of select="Name"/></h1>
				<p>Project: <xsl:value-of select="ProjectName"/></p>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
